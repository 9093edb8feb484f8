package zenralio.shared.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * A dialog owned by an activity: it is not shown once its activity is finishing or destroyed.
 */
public class ActivityDialog extends Dialog {
    public Activity ownerActivity;

    public ActivityDialog(Context context) {
        super(context);
        ownerActivity = activityOf(context);
    }

    public ActivityDialog(Context context, int theme) {
        super(context, theme);
        ownerActivity = activityOf(context);
    }

    private android.view.View m_contentRoot;

    /** Installs the dialog's content view and keeps it as the content root. */
    public void setView(android.view.View view) {
        m_contentRoot = view;
        setContentView(view);
    }

    /** The view installed with setView, or null. */
    public android.view.View getContentRoot() {
        return m_contentRoot;
    }

    /** The content root (as set with setView); dialogs that keep their own view override it. */
    public android.view.View getView() {
        return m_contentRoot;
    }

    /**
     * Labels the content's button for {@code which} (BUTTON_POSITIVE, BUTTON_NEGATIVE,
     * BUTTON_NEUTRAL: android.R.id.button1, button2, button3) and hands its clicks to listener.
     * A content without that button is left as it is.
     */
    public void setButton(int which, CharSequence text, android.content.DialogInterface.OnClickListener listener) {
        int id = which == BUTTON_POSITIVE ? android.R.id.button1
                : which == BUTTON_NEGATIVE ? android.R.id.button2 : android.R.id.button3;
        android.view.View root = getView();
        android.view.View button = root != null ? root.findViewById(id) : null;
        if (button instanceof android.widget.TextView) {
            ((android.widget.TextView) button).setText(text);
            button.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onClick(ActivityDialog.this, which);
                }
            });
        }
    }

    private static Activity activityOf(Context context) {
        Context c = context;
        while (c instanceof ContextWrapper && !(c instanceof Activity)) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        return c instanceof Activity ? (Activity) c : null;
    }

    @Override
    public void show() {
        if (ownerActivity != null && (ownerActivity.isFinishing() || ownerActivity.isDestroyed())) {
            return;
        }
        super.show();
    }
}
