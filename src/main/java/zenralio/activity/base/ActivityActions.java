package zenralio.activity.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import app.android.ServiceLocator;

/**
 * Actions the page menus run on the current activity.
 */
public final class ActivityActions {
    private ActivityActions() {
    }

    /** A private hotkey's or test action's work on the activity it is invoked on. */
    public interface ActivityAction {
        void run(Activity activity);
    }

    /** Opens the screen of the app's private (debug) hotkeys. */
    public static void showPrivateHotKeys(Activity activity) {
        final Class<?> debug = ServiceLocator.getActivityRouter().getDebugActivity();
        if (debug == null) {
            throw new IllegalStateException("no debug screen in this build");
        }
        activity.startActivity(new Intent(activity, debug));
    }

    /**
     * A dialog that asks for one line of text; it shows as soon as it is created, and OK hands the
     * entered text to onTextEntered.
     */
    public abstract static class TextInputDialog {
        private final EditText m_input;
        private final AlertDialog m_dialog;

        public TextInputDialog(Context context, String title, String initialText) {
            m_input = new EditText(context);
            m_input.setSingleLine(true);
            m_input.setText(initialText);
            m_dialog = new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setView(m_input)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> onTextEntered(m_input.getText().toString()))
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();
            m_dialog.show();
        }

        public abstract void onTextEntered(String text);
    }
}
