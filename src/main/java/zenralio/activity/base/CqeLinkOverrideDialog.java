/*
 * Text-input dialog that stores the entered text in the static CqeManager.debugUrl and confirms it
 * with a short toast. The activity passed to the constructor is used only as the target of that
 * toast.
 */
package zenralio.activity.base;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import app.remote.CqeManager;

public class CqeLinkOverrideDialog extends ActivityActions.TextInputDialog {
    private final Activity activity;

    public CqeLinkOverrideDialog(Context context, String title, String initialText, final Activity activity) {
        super(context, title, initialText);
        this.activity = activity;
    }

    @Override
    public void onTextEntered(String text) {
        CqeManager.debugUrl = text;
        Toast.makeText(activity, text + " is overriding links in all CQE responses.", Toast.LENGTH_SHORT).show();
    }
}
