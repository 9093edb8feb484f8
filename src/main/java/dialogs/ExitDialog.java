package dialogs;

import android.app.Activity;

/**
 * Asks whether to leave a screen and lose its changes. The action is what leaving does; the
 * screen sets the buttons.
 */
public class ExitDialog extends BaseDialog {

    private Runnable m_action;

    public ExitDialog(Activity owner, int dialogId) {
        super(owner, dialogId);
    }

    public void setMessage(int resId) {
        setMessageResId(resId);
    }

    public void setAction(Runnable action) {
        m_action = action;
    }

    public Runnable getAction() {
        return m_action;
    }

    /** Shows the dialog unless its activity is going away. */
    public void display() {
        Activity owner = getOwnerActivity();
        if (owner != null && !owner.isFinishing()) {
            show();
        }
    }
}
