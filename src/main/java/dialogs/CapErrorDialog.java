package dialogs;

import android.app.Activity;

/**
 * Tells that a request was refused by a cap (limit); the text is set each time it is shown.
 */
public class CapErrorDialog extends MessageDialog {

    public CapErrorDialog(Activity owner, int dialogId) {
        super(owner, dialogId, true, true);
        setPositiveButton(owner.getString(android.R.string.ok), null);
    }
}
