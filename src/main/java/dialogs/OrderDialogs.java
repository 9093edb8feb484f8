package dialogs;

import android.app.Activity;
import android.app.Dialog;

import zenralio.app.R;

/**
 * Dialogs of order transmission: the allocation is missing (91), and the device clock is off, so
 * the user confirms the transmit (94).
 */
public final class OrderDialogs {

    private OrderDialogs() {
    }

    public static Dialog createAllocationDialog(Activity activity, int dialogId) {
        MessageDialog dialog = new MessageDialog(activity, dialogId, true, true);
        dialog.setMessageResId(R.string.util2_order_allocation_required);
        dialog.setPositiveButton(activity.getString(R.string.OK), null);
        return dialog;
    }

    public static Dialog createDialog(Activity activity, int dialogId) {
        return createAllocationDialog(activity, dialogId);
    }

    /** Transmit runs on OK, onCancel (may be null) on Cancel. */
    public static Dialog createIncorrectTimeDialog(Activity activity, Runnable transmit, Runnable onCancel,
                                                   boolean cancelable, int dialogId) {
        MessageDialog dialog = new MessageDialog(activity, dialogId, cancelable, cancelable);
        dialog.setMessageResId(R.string.util2_order_time_incorrect);
        dialog.setPositiveButton(activity.getString(R.string.OK), transmit);
        dialog.setNegativeButton(activity.getString(R.string.CANCEL), onCancel);
        return dialog;
    }

    public static Dialog createDialogWithCallback(Activity activity, Runnable transmit, Runnable onCancel,
                                                  boolean cancelable, int dialogId) {
        return createIncorrectTimeDialog(activity, transmit, onCancel, cancelable, dialogId);
    }
}
