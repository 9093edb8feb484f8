/*
 * An AppCompat yes/no dialog tagged with a dialog id, where each button runs an optional action.
 */
package dialogs;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

/**
 * A yes/no question shown under a dialog id; each answer runs its action.
 */
public class ConfirmDialogBuilder extends AlertDialog {

    public final int dialogId;

    public ConfirmDialogBuilder(Activity owner, int dialogId, boolean cancelable, boolean cancelOnTouchOutside) {
        super(owner);
        this.dialogId = dialogId;
        setOwnerActivity(owner);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelOnTouchOutside);
    }

    public void setMessage(int resId) {
        // getText keeps any styling in the resource string, which getString would drop.
        setMessage(getContext().getText(resId));
    }

    public void setPositive(String text, Runnable action) {
        // BaseDialog.run skips a null action, so a button without one only closes the dialog.
        setButton(BUTTON_POSITIVE, text, (d, which) -> BaseDialog.run(action));
    }

    public void setNegative(String text, Runnable action) {
        setButton(BUTTON_NEGATIVE, text, (d, which) -> BaseDialog.run(action));
    }
}
