package app.dalvarel;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

/**
 * {@link DefaultWheelDialog} subclass used for order-entry inputs, with a
 * {@link ValueListener} interface that hands the chosen {@link Double} back to the caller.
 *
 * @see DefaultWheelDialog
 * @see PriceWheelDialog
 */
public abstract class OrderWheelDialog
        extends DefaultWheelDialog {
    public OrderWheelDialog(
            Activity context,
            Intent data,
            final WheelSelectListener listener,
            ViewGroup rootView,
            View anchor
    ) {
        super(context, data, listener, rootView, anchor);
    }

    /**
     * This has the same shape as WheelSelectListener, and DecimalEntryField forwards from one to
     * the other. The value may be null.
     */
    public interface ValueListener {
        /**
         * Called when the user confirms the dialog.
         *
         * @param dlg the dialog invoking this (for {@code dismiss()})
         * @param value new value chosen by the user, or {@code null}
         */
        void onValueSelected(DialogInterface dlg, Double value);
    }
}
