/*
 * Shows a wheel editor dialog whose panel is a CashQtyRow, set up with a cash callback, quantity
 * text and share and decimal flags. The inherited constructor creates and binds the panel before
 * this class's fields are assigned. So the constructor stores the fields first and then pushes
 * them into the panel through bindModel. computeHeight takes one or two row heights off the
 * available height, which lowers the visible row count that loadIntent gives the wheel. refresh
 * swaps in a new panel and then reapplies the text, scale, callbacks and model to it.
 */
package app.dalvarel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import zenralio.shared.ui.component.CashQtyRow;
import zenralio.shared.ui.component.PriceWheel;
import app.resources.ids.LayoutIds;
import app.resources.ids.ViewIds;

/**
 * {@link OrderWheelDialog} variant hosting a {@link CashQtyRow}.
 *
 * @see DefaultWheelDialog
 */
public class CashSharesWheelDialog
        extends OrderWheelDialog {

    public final CashQtyRow.CashCallback config;
    public final String quantityText;
    public final boolean allowShares;
    public final boolean allowDecimals;
    /**
     * Not final because refresh replaces it, and each bindModel call passes it to the panel again.
     */
    public boolean applyConfig;

    public CashSharesWheelDialog(
            Activity context,
            Intent data,
            WheelSelectListener listener,
            ViewGroup rootView,
            View anchor,
            CashQtyRow.CashCallback config,
            String quantityText,
            boolean applyConfig, boolean allowDecimals,
            boolean allowShares
    ) {
        super(context, data, listener, rootView, anchor);
        this.config = config;
        this.quantityText = quantityText;
        this.allowShares = allowShares;
        this.allowDecimals = allowDecimals;
        this.applyConfig = applyConfig;
        // Must come after the assignments, because when the panel was created during super these
        // fields were still null or false.
        bindModel();
        CashQtyRow view = (CashQtyRow) getContent();

        if (applyConfig) {
            view.updateSelection(allowDecimals, allowShares);
        }
    }

    /**
     * Subtracts one row height, and another one when the intent's switch flag is set.
     */
    @Override
    public int computeHeight(Intent data) {
        // With a 2000 px base height and 100 px rows, this returns 1900, or 1800 when the intent's
        // flag is true; a null intent skips the flag check.
        int parentHeight = super.computeHeight(data);
        int partHeight = getRowHeight();
        int remain = parentHeight - partHeight;

        if (data != null
                && data.getBooleanExtra("zenralio.activity.dalvarel.qty.cash.shares.switch", false)) {
            remain -= partHeight;
        }
        return remain;

    }

    /**
     * Passes the callback, quantity text and flags to the {@link CashQtyRow}.
     */
    public final void bindModel() {
        CashQtyRow view = (CashQtyRow) getContent();

        view.bind(config, quantityText, allowShares, applyConfig);
    }

    /**
     * Rebuilds the wheel with new data and text.
     */
    public void refresh(Intent data, String text, boolean applyConfig, boolean notifyChange) {
        this.applyConfig = applyConfig;
        // The new panel replaces the old one first, so the calls below all act on it and not on
        // the discarded panel.
        bindContent((ViewGroup) getContentRoot().findViewById(ViewIds.wheel_container));
        setQuantityText(text, notifyChange);
        loadIntent(data);
        PriceWheel view = (PriceWheel) getContent();

        view.setCallback(callbacks);
        bindModel();
    }

    /**
     * The flag goes straight to the panel's visibility.
     */
    public void setLocked(boolean visible) {
        getContent().setVisible(visible);
    }

    /**
     * Updates the amount shown by the {@link CashQtyRow}.
     *
     * @param newValue new displayed value
     */
    public void setQuantityText(String newValue, boolean notifyChange) {
        CashQtyRow view = (CashQtyRow) getContent();

        view.setAmount(newValue, notifyChange);
    }

    @Override
    public ViewGroup createContentView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return (ViewGroup) inflater.inflate(LayoutIds.cash_shares_wheel_dialog, null);
    }

    @Override
    public void bindContent(ViewGroup parent) {
        setWheel(new CashQtyRow(parent));
    }
}
