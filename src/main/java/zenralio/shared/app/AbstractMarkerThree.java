package zenralio.shared.app;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * Context checks.
 */
public abstract class AbstractMarkerThree {

    /** True when the context's activity is finishing or destroyed (false for non-activity contexts). */
    public static boolean isFinishing(Context context) {
        Context c = context;
        while (c instanceof ContextWrapper && !(c instanceof Activity)) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        return c instanceof Activity && (((Activity) c).isFinishing() || ((Activity) c).isDestroyed());
    }
}
