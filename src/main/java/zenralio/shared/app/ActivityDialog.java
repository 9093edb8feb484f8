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
