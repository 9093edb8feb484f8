package dialogs;

import android.app.Activity;
import android.app.Dialog;

import zenralio.app.R;

/**
 * Dialogs of order transmission: the allocation is missing (91), the order's confirmation (94), and the device
 * clock is off, so the user confirms the transmit.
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
    /** The order's confirmation before a transmit (94): OK transmits, Cancel runs onCancel (may be null). */
    public static Dialog createOrderConfirmation(Activity activity, Runnable transmit, Runnable onCancel,
                                                 boolean cancelable, int dialogId) {
        MessageDialog dialog = new MessageDialog(activity, dialogId, cancelable, cancelable);
        dialog.setMessageResId(R.string.transmit_order_confirmation);
        dialog.setPositiveButton(activity.getString(R.string.OK), transmit);
        dialog.setNegativeButton(activity.getString(R.string.CANCEL), onCancel);
        return dialog;
    }

    /** The fractions (or cash quantity) alert before a transmit: OK transmits, Cancel runs onCancel. */
    public static Dialog createFractionsAlert(Activity activity, Runnable transmit, Runnable onCancel, String message) {
        MessageDialog dialog = new MessageDialog(activity, 164, true, true);
        dialog.setMessageText(message);
        dialog.setPositiveButton(activity.getString(R.string.OK), transmit);
        dialog.setNegativeButton(activity.getString(R.string.CANCEL), onCancel);
        return dialog;
    }

    /** The accounts an allocation order is shared out to; OK applies the allocation. */
    public static Dialog createAllocationDialog(Activity activity, account.AllocationDataHolder allocation, Runnable apply) {
        MessageDialog dialog = new MessageDialog(activity, 25, true, true);
        StringBuilder accounts = new StringBuilder();
        for (account.Account acc : allocation.getAccounts()) {
            accounts.append(accounts.length() > 0 ? "\n" : "").append(acc.getDisplayName() != null ? acc.getDisplayName() : acc.id());
        }
        dialog.setMessageText(accounts);
        dialog.setPositiveButton(activity.getString(R.string.OK), apply);
        dialog.setNegativeButton(activity.getString(R.string.CANCEL), null);
        return dialog;
    }

    /** After a submit: tells for which account the order went. */
    public static void showPostSubmitNotice(Activity activity, account.Account account) {
        if (activity != null && account != null) {
            android.widget.Toast.makeText(activity, activity.getString(R.string.ORDER_SUBMITTED_FOR_ACCOUNT,
                    account.getDisplayName() != null ? account.getDisplayName() : account.id()), android.widget.Toast.LENGTH_LONG).show();
        }
    }
}
