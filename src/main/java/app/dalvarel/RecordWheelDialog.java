package app.dalvarel;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import zenralio.shared.activity.orders.OrderField;
import zenralio.shared.activity.orders.OrderSideAware;
import zenralio.shared.ui.component.PriceScale;
import zenralio.shared.ui.component.PriceWheelControllerForDropDown;
import zenralio.shared.ui.component.WheelPickerPanel;
import zenralio.shared.util.DismissableDialog;
import control.AppLocale;
import control.PriceValue;
import control.Record;
import resources.DimenIds;
import app.resources.ids.LayoutIds;
import app.resources.AndroidResources;

/**
 * Dialog hosting a {@link PriceWheelControllerForDropDown} panel.
 *
 * <p>The scale is built by {@link #buildIntent(PriceValue, PriceValue, PriceValue,
 * PriceValue)}: the start value is the first value divided by the quantity (or
 * {@link Double#MAX_VALUE} when {@link AppLocale#isUnlimited(Double)} holds), with optional
 * minimum and maximum also divided by the quantity.  The selected value is converted back by
 * {@link #computeValue(Double, Double, AppLocale)}.</p>
 *
 * <p>The dialog shows itself 110 ms after construction.</p>
 *
 * @see PriceWheelControllerForDropDown
 * @see PriceScale
 */
public class RecordWheelDialog
        extends DefaultWheelDialog
        implements DismissableDialog {

    public final Record record;
    public final OrderSideAware settings;
    public final OrderField holder;
    public final AppLocale marketInfo;
    public final PriceValue quantity;
    public final boolean fractionalInput;
    public final boolean limitEnabled;
    public boolean isFractional;

    public RecordWheelDialog(
            final Activity context,
            final AppLocale marketInfo,
            PriceValue limitLastPrice,
            final PriceValue qty,
            PriceValue startCost,
            PriceValue stopCost,
            final OrderField holder,
            Record record,
            final ViewGroup rootView,
            final View anchor,
            final boolean showDecimal,
            OrderSideAware settings,
            boolean enableLimitPrice
    ) {
        // buildIntent is static, so it can run before super. The listener uses the captured
        // parameters because the fields are not assigned yet.
        super(context, buildIntent(limitLastPrice, qty, startCost, stopCost),
                new DalvaRelDialog.WheelSelectListener() {
                    @Override
                    public void onValueSelected(DialogInterface dialog, Double value) {
                        dialog.dismiss();
                        holder.setValue(RecordWheelDialog.resolveValue(value, qty.getValue(), marketInfo));
                    }
                }, rootView,
                anchor
        );
        this.record = record;
        this.settings = settings;
        this.holder = holder;
        this.marketInfo = marketInfo;
        this.quantity = qty;
        this.fractionalInput = showDecimal;
        this.limitEnabled = enableLimitPrice;
        // This is set before loadIntent below, because computeHeight reads it through
        // getExtraPadding.
        this.isFractional = showDecimal || holder.allowsFractions();
        // the wheel can only be bound now that the fields are set
        setupContent();
        loadIntent(getIntent());
        final RecordWheelDialog self = this;

        // Construction alone shows the dialog, 110 ms later on the activity's decor view.
        context.getWindow()
                .getDecorView()
                .postDelayed(() -> self.showDialog(), 110);
    }

    public static Double resolveValue(Double selected, Double qty, AppLocale marketInfo) {
        return computeValue(selected, qty, marketInfo);
    }

    public static Double computeValue(Double selected, Double qty, AppLocale marketInfo) {
        // Double.MIN_VALUE is the smallest positive double; here it marks the lowest entry, not a
        // negative bound. selected must be non-null.
        if (selected.doubleValue() == Double.MIN_VALUE) return AppLocale.LOWEST;
        Double costValue;

        // MAX_VALUE maps to HIGHEST without multiplying, since multiplying it would overflow to
        // infinity.
        if (selected.doubleValue() == Double.MAX_VALUE) {
            costValue = AppLocale.HIGHEST;
        } else {
            // This turns a per-unit value back into total cost, e.g. 2.5 × 40 = 100.
            costValue = selected * qty;
        }
        PriceValue data = null;

        if (marketInfo != null) {
            data = marketInfo.findEntry(costValue);
        }

        // The result is null when there is no marketInfo or no matching entry.
        return data != null
                ? data.getValue()
                : null;
    }

    public static Intent buildIntent(
            PriceValue limitLastPrice,
            PriceValue qty,
            PriceValue startCost,
            PriceValue stopCost
    ) {
        // The start value is per unit: a last price of 100 and a quantity of 40 give 2.5. Both
        // arguments must be non-null. A zero quantity yields infinity or NaN, not an exception.
        double cappedLastPrice = limitLastPrice.getValue();
        double qtyValue = qty.getValue();
        PriceScale scale
                = new PriceScale(
                AppLocale.isUnlimited(Double.valueOf(cappedLastPrice))
                        ? Double.MAX_VALUE
                        : cappedLastPrice / qtyValue,
                1.0
        );

        // A null start or stop cost leaves that bound unset here.
        if (startCost != null) {
            double minCost = startCost.getValue();
            double minVal = minCost / qtyValue;

            scale.setMinValue(minVal);
        }
        if (stopCost != null) {
            double maxCost = stopCost.getValue();
            double maxValue = maxCost / qtyValue;

            scale.setMaxValue(maxValue);
        }
        Intent initData = new Intent();

        initData.putExtra(
                DalvaRelDialog.WHEEL_SCALE_KEY,
                scale
        );

        return initData;
    }

    private void showDialog() {
        show();

    }

    /**
     * Computes the dialog height from the base height; when the panel has a record,
     * {@link #getExtraPadding()} is subtracted.
     *
     * @param data the initialization intent
     * @return the computed height in pixels
     */
    @Override
    public int computeHeight(Intent data) {
        int parentHeight = super.computeHeight(data);

        // This needs a bound wheel; loadIntent calls it only after its null check.
        if (!((PriceWheelControllerForDropDown) getContent()).hasRecord()) {
            return parentHeight;
        }
        return parentHeight - getExtraPadding();
    }

    /**
     * @return three record row heights, plus the fraction row height if {@link #isFractional}
     */
    public final int getExtraPadding() {
        // Example: 50 px record rows and a 30 px fraction row give 150, or 180 when fractional.
        int extraPadding = AndroidResources.getDimensionPixels(DimenIds.record_row_height) * 3;

        if (isFractional) {
            extraPadding += AndroidResources.getDimensionPixels(DimenIds.fraction_row_height);
        }
        return extraPadding;

    }

    /**
     * Creates the panel hosted by this dialog.
     *
     * @param container      the view group hosting the panel
     * @param limitLastPrice the quantity value
     * @param marketInfo     the lookup used by the panel
     * @param recordView     the record data
     * @param showDecimal    whether fractional input is shown
     * @param rules          order side settings
     * @param holder         the order entry field
     * @param enableLimitPrice whether the limit price is enabled
     * @return the panel
     */
    public PriceWheelControllerForDropDown createWheel(
            ViewGroup container,
            double limitLastPrice,
            AppLocale marketInfo,
            Record recordView,
            boolean showDecimal,
            OrderSideAware rules,
            OrderField holder,
            boolean enableLimitPrice
    ) {
        return new PriceWheelControllerForDropDown(
                container,
                limitLastPrice, marketInfo, recordView, showDecimal, rules, holder, enableLimitPrice
        );
    }

    @Override
    public void dismissPopups() {
        WheelPickerPanel panel = getContent();

        // Panels that are not DismissableDialog are left alone.
        if (panel instanceof DismissableDialog) {
            ((DismissableDialog) panel).dismissPopups();
        }
    }

    @Override
    public ViewGroup createContentView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return (ViewGroup) inflater.inflate(LayoutIds.record_wheel_dialog, null);
    }

    @Override
    public void bindContent(ViewGroup parent) {
        // marketInfo is still null while the super constructor runs, so only the later
        // setupContent call binds the wheel. A null marketInfo leaves the dialog without a wheel.
        if (marketInfo != null) {
            setWheel(
                    createWheel(
                            parent,
                            quantity.getValue(),
                            marketInfo,
                            record, fractionalInput, settings, holder, limitEnabled
                    )
            );
        }
    }

    @Override
    public int getRowPadding() {
        return DimenIds.wheel_row_padding;
    }
}
