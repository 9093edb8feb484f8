package quotes;

import android.app.Activity;
import android.app.Dialog;

/**
 * Dialogs of the quotes screens that the shared dialog helper creates by id (DialogHelper, id 60).
 * No screen of the app asks for that id, so there is no dialog to build: null, as for an unknown id.
 */
public final class QuoteDialogs {

    private QuoteDialogs() {
    }

    public static Dialog createDialog(Activity activity) {
        return null;
    }
}
