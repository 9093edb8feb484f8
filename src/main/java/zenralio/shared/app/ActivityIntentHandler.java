package zenralio.shared.app;

import android.app.Activity;
import android.content.Intent;

import zenralio.activity.base.PageActivity;

/**
 * Hands an intent that reached a screen (deep link, notification) to the screen once it can act
 * on it, e.g. after a dialog that covered it was closed.
 */
public final class ActivityIntentHandler {
    public static final ActivityIntentHandler INSTANCE = new ActivityIntentHandler();

    private ActivityIntentHandler() {
    }

    public void handle(Activity activity, Intent intent) {
        if (activity instanceof PageActivity && intent != null && !activity.isFinishing()) {
            ((PageActivity) activity).onReconfigure(intent);
        }
    }
}
