package app.dalvarel;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import zenralio.shared.activity.orders.OrderEntryCallbacks;
import zenralio.shared.activity.orders.OrderEntryDataHolder;
import zenralio.shared.activity.orders.OrderField;
import zenralio.shared.ui.component.NumericWheel;
import zenralio.shared.ui.component.PriceScale;
import zenralio.shared.util.BaseUIUtil;
import strings.StringUtils;
import utils.MessageBuilder;

import java.util.List;

/**
 * Abstract base for integer-valued order-entry fields.  Subclasses supply the wheel scale via
 * {@link #prepareWheel()}, the step via {@link #getBaseValue()} and the maximum via
 * {@link #getMaxValue()}.
 *
 * @see DecimalEntryField
 */
public abstract class IntegerEntryField
        extends OrderField {
    public Integer defaultMax = 100;
    public Integer upperBound = Integer.MAX_VALUE;

    public final ViewGroup container;

    public IntegerEntryField(
            ViewGroup root,
            OrderEntryDataHolder source,
            Activity context,
            List fillOnlyView,
            View fillingView,
            int edit,
            int hint,
            int name,
            int price,
            int content,
            int description,
            OrderEntryCallbacks.ChangeListener listener
    ) {
        super(source, context, fillOnlyView, fillingView, edit, hint, name, price, content, description, listener);
        container = root;
    }

    /**
     * Extracts an integer from user text.  Returns 0 on parse failure.
     *
     * @param text formatted or raw text
     * @return parsed integer, or 0 on failure
     */
    public static Integer parseInteger(String text) {
        try {
            // Integer.parseInt throws when nothing is left after filtering, or when the digits
            // exceed the int range (e.g. 3000000000). Both cases give 0.
            return Integer.parseInt(MessageBuilder.digitsOnly(
                    StringUtils.nullToEmpty(text)
            ));
        }
        catch (NumberFormatException err) {
            return 0;
        }
    }

    /**
     * @param value candidate value to test
     * @return {@code true} if the value is not {@link Integer#MAX_VALUE}
     */
    public static boolean isBoundedValue(Integer value) {
        // Integer.MAX_VALUE marks an unbounded value and is the only value rejected here.
        return !StringUtils.objectsEqual(Integer.MAX_VALUE, value);
    }

    @Override
    public String formatObject(Object value) {
        return formatInteger((Integer) value);
    }

    @Override
    public String formatValue(Object value) {
        return formatInteger((Integer) value);
    }

    /**
     * Moves the value one step up or down and caps it at {@link #getMaxValue()}.
     *
     * @param increment {@code true} to step up, {@code false} to step down
     */
    @Override
    public void onFocusChange(boolean increment) {
        Integer value = (Integer) getCurrentValue();

        // An empty field steps from zero.
        if (value == null) {
            value = 0;
        }
        // The step also serves as the snapping grid.
        double stepSize = getBaseValue();
        int max = getMaxValue();
        double snapped = increment
                ? NumericWheel.snapUp(value, stepSize, stepSize)
                : NumericWheel.snapDown(value, stepSize, stepSize, shouldRoundDown());
        // The value is capped only from above. With max 1000, a snapped 1100 becomes 1000; below
        // max, the result is rounded to the nearest int.
        setValue(snapped < max
                ? (int) Math.round(snapped)
                : max);
    }

    /**
     * @param obj value being offered to {@link #setValue(Object)}
     * @return {@code true} if the integer value is acceptable
     */
    @Override
    public boolean isAcceptableObject(Object obj) {
        return isValidValue((Integer) obj);
    }

    @Override
    public void updateEnabledState() {
        super.updateEnabledState();
    }

    /**
     * Opens a wheel editor dialog with the scale from {@link #prepareWheel()}.  The confirmed
     * value is committed as an integer via {@link #setValue(Object)}.
     */
    @Override
    public void showEditor(Activity context, final View anchor) {
        // Only one editor opens at a time while a dialog is recorded.
        if (getDialog() != null) {
            return;
        }
        Intent initData = new Intent();
        initData.putExtra(DalvaRelDialog.WHEEL_SCALE_KEY, prepareWheel());
        final DalvaRelDialog dlg = createDialog(
                context, initData, new DalvaRelDialog.WheelSelectListener() {
                    @Override
                    public void onValueSelected(DialogInterface dialog, Double item) {
                        dialog.dismiss();
                        // intValue truncates toward zero, so 12.9 becomes 12.
                        setValue(item.intValue());
                    }
                },
                container,
                anchor
        );

        setDialog(dlg);
        // Unlike the decimal field, this dialog is shown immediately.
        dlg.show();
    }

    /**
     * Passed to {@link NumericWheel#snapDown(double, double, double, boolean)} when stepping
     * down (default: {@code false}).
     */
    public boolean shouldRoundDown() {
        return false;
    }

    public abstract PriceScale prepareWheel();

    /**
     * Default dialog factory — returns a plain {@link DefaultWheelDialog}.
     */
    public DalvaRelDialog createDialog(
            Activity activity,
            Intent data,
            final DalvaRelDialog.WheelSelectListener listener,
            ViewGroup rootView,
            View anchor
    ) {
        return new DefaultWheelDialog(
                activity, data, listener, rootView, anchor
        );
    }

    /**
     * @param value value to format
     * @return the formatted value, or an empty string for {@code null}
     */
    public String formatInteger(Integer value) {
        // Null shows as empty text.
        return value == null
                ? ""
                : BaseUIUtil.wrapTextForDirection(value.toString())
                          .toString();
    }

    public boolean isValidValue(Integer value) {
        // By default, only the unbounded marker is refused; subclasses can narrow this.
        return isBoundedValue(value);
    }

    /**
     * @return the step used when moving the value
     */
    public abstract Integer getBaseValue();

    /**
     * @return maximum value for the field
     */
    public abstract Integer getMaxValue();
}
