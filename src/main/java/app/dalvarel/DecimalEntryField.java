package app.dalvarel;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;

import zenralio.shared.activity.orders.OrderEntryCallbacks;
import zenralio.shared.activity.orders.OrderEntryDataHolder;
import zenralio.shared.activity.orders.OrderField;
import zenralio.shared.activity.orders.OrderUtils;
import zenralio.shared.ui.component.NumericAxisFormatter;
import zenralio.shared.ui.component.PriceScale;
import zenralio.shared.util.BaseUIUtil;
import app.resources.ids.ViewIds;
import strings.StringUtils;
import utils.NumberUtils;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;

import orders.OrderRulesResponse;

/**
 * Abstract base for order-entry fields that edit {@link Double} values.
 *
 * <p>Handles stepping by tick size, parsing and formatting with a {@link DecimalFormat}, and
 * opening the wheel editor dialog.</p>
 *
 * @see IntegerEntryField
 */
public abstract class DecimalEntryField
        extends OrderField {
    public static final Double ZERO_VALUE = 0d;

    public OrderRulesResponse orderRules;
    /**
     * This is the default step, and the wheel scale below is built with it. setTickSize takes
     * effect only at the next prepareWheel.
     */
    public Double tickSize = 0.01;
    public final ViewGroup container;
    public DecimalFormat format;
    public final PriceScale wheelData;

    /**
     * Creates a decimal entry field.  Sets the DecimalFormat ({@code FLOOR} rounding,
     * min-int-digits 1, min-frac-digits 2, no grouping) and creates the {@link PriceScale}
     * starting at {@link #ZERO_VALUE} with the default tick size.
     */
    public DecimalEntryField(
            ViewGroup root,
            OrderEntryDataHolder source,
            Activity context,
            ArrayList valueView,
            View actionView,
            int edit,
            int suggest,
            int name,
            int price,
            int content,
            int hint,
            OrderEntryCallbacks.ChangeListener listener
    ) {
        super(source, context, valueView, actionView, edit, suggest, name, price, content, hint, listener);
        container = root;

        format = NumberUtils.createFormat();

        // FLOOR cuts toward negative infinity. With two fraction digits shown, 1.239 becomes 1.23
        // and -1.231 becomes -1.24.
        format.setRoundingMode(RoundingMode.FLOOR);
        format.setMinimumIntegerDigits(1);
        // At least one integer digit and two fraction digits are shown: 0.5 becomes 0.50 and 5
        // becomes 5.00.
        format.setMinimumFractionDigits(2);
        // With no grouping, 12345.6 shows as 12345.60 and the text parses back as one number.
        format.setGroupingUsed(false);

        EditText mainView = getEditText();

        // Fields without an edit view skip the input-type setup.
        if (mainView != null) {
            setInputTypeDecimal(mainView);
        }

        // There is one scale object per field, and prepareWheel reconfigures it on every use.
        wheelData = new PriceScale(ZERO_VALUE, tickSize.doubleValue());
    }

    public boolean isValid(Double value) {
        return OrderUtils.isValidPrice(value);
    }

    @Override
    public void loadValue(Object source) {
        // do nothing
    }

    /**
     * @return the rule id passed to the {@link PriceScale}; {@code null} by default
     */
    public Integer getMaxDigits() {
        return null;
    }

    public void setInputTypeDecimal(EditText view) {
        // The signed flag lets the keyboard offer a minus sign.
        view.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                | InputType.TYPE_NUMBER_FLAG_SIGNED);
    }

    public PriceScale getWheelData() {
        return wheelData;
    }

    @Override
    public String formatObject(Object value) {
        return formatValue((Double) value);
    }

    /**
     * Moves the value by one step up or down.
     * <p>
     * If the wheel data needs rebuilding, it is rebuilt around the current value and the step
     * for that value is used instead of the tick size.
     *
     * @param increment {@code true} to step up, {@code false} to step down
     */
    @Override
    public void onFocusChange(boolean increment) {
        Double value = (Double) getCurrentValue();

        // A field with no value steps from zero.
        if (value == null) {
            value = ZERO_VALUE;
        }
        Double stepSize = tickSize;

        prepareWheel(value);

        // After a rebuild, the step comes from the scale for this value and direction. That step
        // is used both for snapping and for the move.
        if (wheelData.needsRebuild()) {
            wheelData.setStartValue(value)
                    .setStepSize(stepSize);
            wheelData.rebuild();
            stepSize = wheelData.stepForValue(
                    value, increment
            );
        }
        // The value is first snapped to the step, then moved by one step within the bounds
        // selected by the two flags.
        double snapped = OrderUtils.roundToIncrement(
                value, stepSize, increment
        );
        double step = stepSize;
        boolean useMin = shouldRoundValue();
        boolean useMax = shouldClampValue();
        Double result = new Double(increment
                ? NumericAxisFormatter.clampedSum(snapped, step, useMin, useMax)
                : NumericAxisFormatter.clampedDifference(snapped, step, useMin, useMax));

        setValue(result);
    }

    @Override
    public int getViewId() {
        return ViewIds.decimal_field;
    }

    /**
     * Parses the typed string into a {@link Double} (falling back to the current
     * value or tick size) and commits it via {@link #setValue(Object)}.
     *
     * @param text user-entered text
     */
    @Override
    public void setFromText(String text) {
        Double prev = (Double) getCurrentValue();

        // When the text does not parse, the fallback is the current value, or the tick size if the
        // field is empty.
        Double d = NumericAxisFormatter.parseOrDefault(
                text, prev == null ? tickSize : prev, null);
        setValue(d);
    }

    /**
     * Delegates to {@link #isValid(Double)}.
     */
    @Override
    public boolean isAcceptableObject(Object obj) {
        return isValid((Double) obj);
    }

    @Override
    public OrderRulesResponse getOrderRules() {
        return orderRules;
    }

    @Override
    public void onRulesReceived(OrderRulesResponse r) {
        orderRules = r;
    }

    /**
     * Opens a wheel editor dialog pre-populated with the current value and step size, shown
     * after a short delay.  The confirmed value is committed via {@link #setValue(Object)}.
     */
    @Override
    public void showEditor(Activity context, final View anchor) {
        // Only one editor opens at a time while a dialog is recorded.
        if (getDialog() != null) {
            return;
        }
        OrderWheelDialog.ValueListener valueListener = new OrderWheelDialog.ValueListener() {
            @Override
            public void onValueSelected(DialogInterface dialog, Double value) {
                dialog.dismiss();
                setValue(value);
            }
        };
        Double initValue = (Double) getInitialValue();
        Intent initData = new Intent();

        // The scale is configured before it goes into the intent, because the dialog reads it in
        // its constructor.
        PriceScale data = prepareWheel(initValue);
        initData.putExtra(
                DalvaRelDialog.WHEEL_SCALE_KEY,
                data
        );
        final Dialog dlg = createDialog(
                context, initData, new DalvaRelDialog.WheelSelectListener() {
                    @Override
                    public void onValueSelected(DialogInterface dlgItf, Double obj) {
                        dlgItf.dismiss();
                        valueListener.onValueSelected(
                                dlgItf,
                                (obj == null) ? null : obj
                        );
                    }
                },
                container,
                anchor
        );
        Window window = context.getWindow();

        // The dialog is shown 110 ms later on the activity's decor view. setDialog runs at once,
        // so a second call within that delay returns at the guard.
        window.getDecorView()
             .postDelayed(
                     new Runnable() {
                         @Override
                         public void run() {
                             dlg.show();
                         }
                     },
                     110
             );
        setDialog(dlg);
    }

    public boolean shouldRoundValue() {
        return true;
    }

    public boolean usesPercent() {
        return false;
    }

    public boolean shouldClampValue() {
        return true;
    }

    /**
     * Default dialog factory — returns an {@link OrderWheelDialog} with a
     * {@link NumericAxisFormatter} using the tick size and format of this field.
     */
    public OrderWheelDialog createDialog(
            Activity context,
            Intent initData,
            final DalvaRelDialog.WheelSelectListener listener,
            ViewGroup rootView,
            View anchor
    ) {
        return new OrderWheelDialog(
                context, initData, listener,
                container,
                anchor
        ) {
            @Override
            public void bindContent(ViewGroup parent) {
                NumericAxisFormatter control = new NumericAxisFormatter(
                        parent, tickSize
                );

                control.setFormat(format);
                // The control allows 0 up to Double.MAX_VALUE, while prepareWheel gives the scale
                // a minimum of one tick.
                control.setMinValue(0d);
                control.setMaxValue(Double.MAX_VALUE);
                setWheel(control);
            }
        };
    }

    /**
     * Configures the shared {@link PriceScale} for the current interaction: start value, step
     * size, minimum value, percentage mode, precision and rule id.
     *
     * @param inputValue current field value
     * @return the configured wheel scale
     */
    public PriceScale prepareWheel(Double inputValue) {
        // The minimum equals the tick, so with a tick of 0.01 the lowest wheel value is 0.01.
        wheelData.setStartValue(inputValue)
                .setStepSize(tickSize)
                .setMinValue(tickSize);
        wheelData.setRoundUp(usesPercent());
        wheelData.setPrecision(getPrecision());
        wheelData.setRuleId(getMaxDigits());

        return wheelData;
    }

    public DecimalFormat getFormat() {
        return format;
    }

    public int getPrecision() {
        return 0;
    }

    /**
     * Parses text into a double using the field's DecimalFormat.  Returns
     * {@link #ZERO_VALUE} on parse failure.
     *
     * @param text formatted or user-entered text
     * @return parsed double, or 0 on failure
     */
    @Override
    public Double parseValue(String text) {
        try {
            // Bidi marks added by formatValue are stripped so formatted text parses back. Parsing
            // stops at the first unusable character, so "1.5abc" gives 1.5.
            Number number = format.parse(
                    BaseUIUtil.stripBidiMarks(StringUtils.nullToEmpty(text).trim())
            );

            return number.doubleValue();
        }
        catch (NumberFormatException | ParseException err3) {
            // Empty or unparseable text yields 0, not null, so isValid always receives a number
            // from here.
            return ZERO_VALUE;  // return constant 0
        }
    }

    /** A value of the field (a Double) as its text. */
    @Override
    public String formatValue(Object value) {
        return formatValue((Double) value);
    }

    public String formatValue(Double value) {
        // Null shows as empty text.
        return value == null
                ? ""
                : BaseUIUtil.wrapTextForDirection(format.format(value))
                          .toString();

    }

    public Double getTickSize() {
        return tickSize;
    }

    public void setTickSize(Double tickSize) {
        this.tickSize = tickSize;
    }
}
