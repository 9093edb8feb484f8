package dialogs;

import android.app.Activity;

/**
 * An alert with up to three buttons and an action for cancel; subclasses set it up and call
 * build() when done.
 */
public class BaseAlertDialog extends BaseDialog {

    private Runnable m_onCancel;

    public BaseAlertDialog(Activity owner, int dialogId, boolean cancelable, boolean cancelOnTouchOutside, String title) {
        super(owner, dialogId, cancelable, cancelOnTouchOutside, title);
        setOnCancelListener(d -> run(m_onCancel));
    }

    public void setOnCancelAction(Runnable action) {
        m_onCancel = action;
    }

    public void setMessage(int resId) {
        setMessageResId(resId);
    }

    public void setNeutralButton(String text, Runnable action) {
        setButton(BUTTON_NEUTRAL, text, (d, which) -> run(action));
    }

    /** Ends the setup; the buttons and texts set so far are shown. */
    public BaseAlertDialog build() {
        return this;
    }

    public Activity hostActivity() {
        return getOwnerActivity();
    }
}
