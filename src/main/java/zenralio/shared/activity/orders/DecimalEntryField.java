/*
 * Specializes the library decimal entry field so that null, zero and Double.MAX_VALUE are shown as
 * placeholder texts (NULL_TEXT, ZERO_TEXT and a single space), and parses those texts back to null
 * and 0. Placeholders are put in the edit text's hint rather than its text, and setFromText and
 * getTextOrHint read the hint back when the text is empty. Incoming values are first truncated to
 * a tick-size multiple by setRoundedValue, then checked against the data holder's max limit by
 * setClampedValue. The tick size comes from the rules response's size increment, defaulting to
 * 100, and also sets the step and bounds of the wheel dialog. On focus changes, an unset field
 * switches to zero while focused, and a zero value switches back to unset when focus leaves.
 */
package zenralio.shared.activity.orders;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import zenralio.shared.ui.component.PriceScale;
import zenralio.shared.util.BaseUIUtil;

import app.brarovia.FieldTags;

import app.resources.ids.AttrIds;
import app.resources.ids.StringIds;
import app.resources.ids.ViewIds;

import java.util.ArrayList;

import orders.OrderFieldType;
import orders.Order;
import orders.OrderPreview;
import orders.OrderRulesResponse;

import app.resources.AndroidResources;

import strings.StringUtils;

import app.dalvarel.OrderWheelDialog;
import app.dalvarel.PriceWheelDialog;
import app.dalvarel.DalvaRelDialog;

public class DecimalEntryField extends app.dalvarel.DecimalEntryField {

    /**
     * parseValue compares these texts after trimming, while showText compares them exactly as
     * stored.
     */
    public static final String NULL_TEXT = AndroidResources.getString(StringIds.value_unset);
    public static final String ZERO_TEXT = AndroidResources.getString(StringIds.value_zero);

    public DecimalEntryField(OrderEntryDataHolder dataHolder, Activity activity, ArrayList list, View view, int layoutType, EntryField.Listener listener) {
        // When the data holder has no host, the superclass receives a null content view instead of
        // failing here.
        super(dataHolder.getHost() != null ? dataHolder.getHost().contentView() : null, dataHolder, activity, list, view, Integer.MAX_VALUE, layoutType, ViewIds.entry_label, ViewIds.entry_text, ViewIds.entry_button, ViewIds.entry_container, listener);
        getEditText().setHintTextColor(BaseUIUtil.getCachedColor(activity, AttrIds.hint_color));
        // A minimum of zero fraction digits keeps whole values from being padded with trailing
        // fractional zeros.
        getFormat().setMinimumFractionDigits(0);
    }

    @Override
    public String formatValue(Double aDouble) {
        // Placeholder texts take priority, and only ordinary numbers reach the superclass
        // formatter.
        final String text = textForValue(aDouble);
        return text != null ? text : super.formatValue(aDouble);
    }

    @Override
    public String formatForDisplay(Object object) {
        return formatValue((Double) object);
    }

    @Override
    public String formatPlainText(Object object) {
        return formatPlainValue((Double) object);
    }

    /**
     * Placeholders pass through unchanged, and other values keep only their integer part: intValue
     * truncates toward zero, so 12.7 gives "12" and -3.9 gives "-3".
     */
    public String formatPlainValue(Double d) {
        final String text = textForValue(d);
        return text == null
                ? d != null ? (d.intValue() + "") : null
                : text;
    }

    @Override
    public Double parseValue(String text) {
        // The emptiness check uses the raw text, but the placeholder comparisons use the
        // normalized text, and anything that matches no placeholder goes to the superclass parser.
        final String normalizedText = EntryField.normalizeText(text);
        if (StringUtils.isEmpty(text)) {
            return null;
        }
        if (StringUtils.isEqual(normalizedText, NULL_TEXT.trim())) {
            return null;
        }
        if (StringUtils.isEqual(normalizedText, ZERO_TEXT.trim())) {
            return 0d;
        }
        return super.parseValue(normalizedText);
    }

    /**
     * Returns null for any ordinary value, which callers read as "format it normally".
     */
    public static String textForValue(Double aDouble) {
        if (null == aDouble) {
            return NULL_TEXT;
        }

        // The boxed value is unboxed for this comparison, and since -0.0 == 0.0 in Java, negative
        // zero also shows as the zero text.
        if (aDouble == 0.) {
            return ZERO_TEXT;
        }

        if (aDouble == Double.MAX_VALUE) {
            return " ";
        }

        return null;
    }

    @Override
    public boolean shouldClampValue() {
        return true;
    }

    @Override
    public OrderWheelDialog createDialog(Activity activity, Intent intent, DalvaRelDialog.WheelSelectListener selectListener, ViewGroup content, View inputLayout) {
        return new PriceWheelDialog(activity, intent, selectListener, content, this, inputLayout);
    }

    @Override
    public PriceScale prepareWheel(Double value) {
        Double tickSize = getTickSize();

        // The tick size is rounded and kept at 1 or more, so a tick of 0.4 rounds to 0 and gives a
        // step of 1, while a tick of 100 gives a step of 100.
        final double step = Math.max(Math.round(tickSize), 1);
        // The start is the value rounded to a step multiple: 250 with a step of 100 gives 300.
        final double startValue = value != null && isValid(value)
                ? Math.round(value / step) * step
                : 0;

        return getWheelData()
                .setStartValue(startValue)
                .setStepSize(step)
                .setMinValue(step)
                .setMaxValue(Math.round(getDataHolder().getMaxLimit()));
    }


    @Override
    public void setValue(Object value) {
        setRoundedValue((Double) value);
    }

    /**
     * Every value set through setValue or loadValue passes through here before reaching the
     * superclass.
     */
    public void setRoundedValue(Double aDouble) {
        if (PriceScale.isFractional(aDouble)) {
            final Double tickSize = getTickSize();
            // The int cast truncates the quotient, so 250.5 with a tick of 100 gives (int) 2.505 =
            // 2, which yields 200, and a quotient beyond the int range saturates at
            // Integer.MAX_VALUE.
            aDouble = (int) (aDouble / tickSize) * tickSize;
        }

        super.setValue(aDouble);
    }

    @Override
    public void setFromText(String text) {
        final Double previousValue = (Double) getRawValue();

        // An empty field still shows its placeholder as the hint, so parsing the hint keeps the
        // placeholder's meaning: an unset hint gives null and a zero hint gives 0.
        if (StringUtils.isEmpty(text)) {
            final CharSequence hint = getEditText().getHint();
            text = (hint != null && !StringUtils.isEmpty(hint.toString()))
                    ? hint.toString()
                    : text;
        }

        final Double newValue = parseValue(text);
        // Text that isValid rejects leaves the previous raw value in place, and the value that is
        // kept still goes through the limit check.
        setClampedValue(isValid(newValue) ? newValue : previousValue);
    }

    @Override
    public void loadValue(Object value) {
        final OrderPreview op = (OrderPreview) value;
        // The preview value may be a Double or a String, and a non-numeric string or one that
        // fails to parse clears the field to null.
        final Object objectValue = op.getValueObject();

        if (objectValue instanceof Double) {
            setRoundedValue((Double) objectValue);
            return;
        }

        try {
            setRoundedValue(
                    StringUtils.isNumeric((String) objectValue) ?
                    Double.parseDouble((String) objectValue) :
                    null);
        } catch (NumberFormatException e) {
            setRoundedValue(null);
        }
    }

    @Override
    public String getDisplayText() {
        final Double value = getValue();
        // Both null and Double.MAX_VALUE display as the unset text here, even though formatValue
        // shows MAX_VALUE as a single space.
        if (value != null && value != Double.MAX_VALUE) {
            return super.getDisplayText();
        }
        return formatValue(null);
    }

    @Override
    public void showText(String text) {
        // The three placeholder texts go into the hint with the text cleared, so anything the user
        // types replaces them instead of appending to them.
        if (
                !StringUtils.isEqual(text, NULL_TEXT) &&
                        !StringUtils.isEqual(text, ZERO_TEXT) &&
                        !StringUtils.isEqual(text, " ")
        ) {
            super.showText(text);
        } else {
            TextView view = getEditText();
            view.setText(null);
            view.setHint(text);
            refresh();
        }
    }

    @Override
    public String getTextOrHint() {
        final EditText view = getEditText();
        final String editTextText = view.getText().toString();
        final CharSequence hint = view.getHint();
        // The hint counts only when the normalized text is empty and the hint itself is non-empty,
        // and otherwise the superclass decides.
        final String viewText = StringUtils.isEmpty(EntryField.normalizeText(editTextText)) && hint != null && !StringUtils.isEmpty(hint.toString())
                ? hint.toString()
                : null;

        return viewText != null ? viewText : super.getTextOrHint();
    }


    @Override
    public void onRulesReceived(OrderRulesResponse response) {
        super.onRulesReceived(response);
        // With no response, or no size increment in it, the tick size falls back to 100.0.
        final Integer sizeIncrement = response != null ? response.getSizeIncrement() : null;
        setTickSize(sizeIncrement != null ? sizeIncrement.doubleValue() : 100.0);
    }

    @Override
    public int getInputLayoutId() {
        return ViewIds.decimal_input_layout;
    }

    /* Values above the holder's limit are rejected and the current value is kept */
    public void setClampedValue(Double value) {
        // A null limit disables the check, and null or MAX_VALUE always pass: with a limit of 500,
        // a value of 500 is accepted because the comparison is inclusive, while 700 keeps the
        // current raw value.
        final Double limit = getDataHolder().getMaxLimit();
        final Double result = null == limit || value == null || value.equals(Double.MAX_VALUE) || limit >= value
                ? value
                : (Double) getRawValue();

        super.setNullableValue(result);
    }

    @Override
    public void setNullableValue(Object value) {
        setClampedValue((Double) value);
    }

    @Override
    public void onFocusChanged(boolean hasFocus) {
        // For a null value, or a zero value losing focus, the superclass focus handling is
        // skipped, and a null value losing focus does nothing at all.
        final Double value = (Double) getRawValue();
        if (value == null) {
            if (hasFocus) {
                setFromText(ZERO_TEXT);
            }
            return;
        }
        if (value == 0.0 && !hasFocus) {
            setFromText(NULL_TEXT);
            return;
        }
        super.onFocusChanged(hasFocus);
    }

    @Override
    public OrderFieldType getRulesType() {
        return BaseOrderEntryDataHolder.RULES_TYPE;
    }


    @Override
    public boolean clearValue() {
        // Clearing goes through the rounding path with null, and the method always returns false.
        setRoundedValue(null);
        return false;
    }

    @Override
    public boolean acceptsValue(Object object) {
        // Because isValid accepts null, an empty value is always acceptable here, and non-null
        // values depend on the superclass check.
        return isBlankOrValid((Double) object);
    }

    public boolean isBlankOrValid(Double value) {
        return value == null || isValid(value) ;
    }

    @Override
    public boolean isAcceptableObject(Object object) {
        return isValid((Double) object);
    }

    @Override
    public boolean isValid(Double value) {
        return value == null || super.isValid(value);
    }

    @Override
    public void refreshEnabledState() {
        final OrderEntryDataHolder holder = getDataHolder();
        final Order order = holder != null ? holder.getOrder() : null;
        // A missing holder gives a null order, and the short-circuit then keeps the holder from
        // being dereferenced, so the field stays disabled.
        setEnabledState(order != null &&
                order.isEditable() &&
                !holder.isReadOnly() &&
                holder.getMode().basic());
    }


    @Override
    public void refreshView() {
        refresh();
    }

    @Override
    public void setInputTypeDecimal(EditText editText) {
        if (editText != null) {
            // TYPE_CLASS_NUMBER without the decimal or signed flags asks for a digits-only
            // keyboard.
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
    }

    @Override
    public Double getValue() {
        final Double value = (Double) getRawValue();
        return parseValue(formatValue(value));
    }

    @Override
    public int getLayoutType() {
        return FieldTags.LAYOUT_TYPE.getId();
    }
}
