package dialogs;

import android.app.Activity;

/**
 * A plain message with OK (and optionally more) buttons, shown by an activity under its dialog id.
 */
public class MessageDialog extends BaseDialog {

    public MessageDialog(Activity owner, int dialogId, boolean cancelable, boolean cancelOnTouchOutside) {
        super(owner, dialogId, cancelable, cancelOnTouchOutside, null);
    }

    /** A cancelable message; onDismiss runs when it goes away. */
    public MessageDialog(Activity owner, int dialogId, String title, Runnable onDismiss, String message) {
        super(owner, dialogId, true, true, title);
        setOnDismissAction(onDismiss);
        setMessageText(message);
    }

    public void setMessageText(CharSequence message) {
        setMessage(message);
    }

    /** The single (positive) button. */
    public void setButton(String text, Runnable action) {
        setPositiveButton(text, action);
    }
}
