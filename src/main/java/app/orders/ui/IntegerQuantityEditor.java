/*
 * Integer quantity field for order entry whose values are clamped to 1 through 100, both on parse
 * and on wheel selection. Typed text and saved data values both go through parseValue. The wheel
 * is built around the current value with limits 25 and 100. While the field has focus, the value
 * shows as plain digits; otherwise it is shown through a resource format string.
 */
package app.orders.ui;

import android.app.Activity;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.resources.AndroidResources;
import app.resources.ids.StringIds;
import app.resources.ids.ViewIds;
import app.dalvarel.IntegerEntryField;
import zenralio.shared.activity.orders.OrderEntryEvents;
import zenralio.shared.ui.component.NumericWheel;
import zenralio.shared.ui.component.PriceScale;

import java.util.List;
import java.util.UnknownFormatConversionException;

public class IntegerQuantityEditor extends IntegerEntryField implements OrderEntryField {
    /**
     * Loaded once when the class is initialised, so the resource must be readable before this
     * class is first used.
     */
    public static final String numberFormat;

    static {
        numberFormat = AndroidResources.getString(StringIds.MM_ADDON);
    }

    public IntegerQuantityEditor(
        ViewGroup container, Activity activity, List<OrderEntryField> componentList,
        View wheelContainerStub, OrderEntryEvents.Listener eventHandler, TextWatcher textWatcher) {

        super(
            container, null, activity, componentList, wheelContainerStub, Integer.MAX_VALUE,
            ViewIds.QTY, ViewIds.QTY_FIELD, ViewIds.QTY_MINUS,
            Integer.MAX_VALUE,
            Integer.MAX_VALUE,
            eventHandler);

        TextView textView = getInputView();
        // The caller's watcher is attached only when both the input view and the watcher exist; a
        // null watcher is skipped.
        if (textView != null) {
            if (textWatcher != null) {
                textView.addTextChangedListener(textWatcher);
            }
        }
    }

    @Override
    public int getInputLayoutId() {
        return ViewIds.QUANTITY_ADDITION_SUFFIX;
    }

    @Override public Integer parseValue(String s) { return clampQuantity(parseInteger(s)); }
    @Override public Integer fromDataValue(String s) { return parseValue(s); }

    @Override public String getDataValue() { return getValue().toString(); }
    @Override public void onLocalValueChanged(Object localValue) {}
    @Override public void onWheelValueSelected(String wheelValue) {
        // The current value, or 25 when none is set, is passed to parseOr as its fallback. The
        // result is then clamped, so 150 becomes 100 and 0 becomes 1.
        Integer v = (Integer) getCurrentValue();
        if (v == null)
            v = getBaseValue();
        int res = (int) NumericWheel.parseOr(wheelValue, v);
        res = clampQuantity(res);
        setValue(res);
    }
    @Override public String formatObject(Object o) { return formatQuantity((Integer) o); }
    @Override public PriceScale prepareWheel() {
        PriceScale data = new PriceScale(((Integer) getValue()).doubleValue(), 25.0);
        data.setMinValue(25.0).setMaxValue(100.0);
        return data;
    }
    @Override public int getValueKind() { return 0; }
    @Override public Integer getBaseValue() { return 25 ; }
    @Override public Integer getMaxValue() { return 100; }

    public String formatQuantity(Integer value) {
        // Plain number while editing, formatted text otherwise
        try {
            View tv = getInputView();
            boolean hasFocus = tv != null && tv.hasFocus();
            return value == null
                   ? ""
                   : hasFocus
                     ? value.toString()
                     : String.format(numberFormat, value.toString());
        }
        catch (UnknownFormatConversionException x) {
            // This branch falls back to plain digits when the format string cannot be applied.
            // Value is non-null here because a null value returns before formatting.
            return value.toString();
        }
    }

    /**
     * Null or any value below 1 gives 1, and larger values are capped at getMaxValue, so 0 becomes
     * 1, 40 stays 40 and 250 becomes 100.
     */
    public final Integer clampQuantity(Integer val) {
        if (val == null || val < 1)
            return 1;
        return Math.min(val, getMaxValue());
    }
}
