/*
 * Builds an alert that asks the user to confirm an order cancel: the positive button runs the
 * given callback, the negative one dismisses the dialog, and the dialog id is only stored for
 * callers.
 */
package confirm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import app.resources.AndroidResources;
import app.resources.ids.StringIds;

/**
 * Asks the user to confirm the cancel of an order: "yes" runs the cancel, "no" closes the dialog.
 */
public class ConfirmCancelDialog extends AlertDialog {

    /**
     * Nothing inside the dialog reads this; it is only handed back by dialogId.
     */
    private final int m_dialogId;

    public ConfirmCancelDialog(Activity activity, int dialogId, final Runnable onConfirm) {
        super(activity);
        m_dialogId = dialogId;
        setMessage(AndroidResources.getString(StringIds.cancel_order_confirmation));
        setButton(DialogInterface.BUTTON_POSITIVE, AndroidResources.getString(StringIds.yes), (d, which) -> {
            // A null onConfirm is allowed, and then yes runs nothing.
            if (onConfirm != null) {
                onConfirm.run();
            }
        });
        setButton(DialogInterface.BUTTON_NEGATIVE, AndroidResources.getString(StringIds.no), (d, which) -> d.dismiss());
    }

    public int dialogId() {
        return m_dialogId;
    }
}
