package dialogs;

import android.app.Activity;

/**
 * A dialog that offers an action (for example retry) on its positive button.
 */
public class ActionDialog extends BaseDialog {

    public ActionDialog(Activity owner, int dialogId, boolean cancelable, boolean cancelOnTouchOutside, String title) {
        super(owner, dialogId, cancelable, cancelOnTouchOutside, title);
    }
}
