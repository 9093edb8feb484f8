package zenralio.shared.app;

import android.content.Context;

/**
 * Application-wide host of order messages: attached to the application context at start, then
 * initialized once the logger and settings exist.
 */
public final class OrderMessageDialog {

    private static Context s_context;
    private static boolean s_initialized;

    private OrderMessageDialog() {
    }

    public static void attach(Context context) {
        s_context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static void initialize() {
        if (s_context == null) {
            throw new IllegalStateException("OrderMessageDialog.initialize() before attach()");
        }
        s_initialized = true;
    }

    public static boolean isInitialized() {
        return s_initialized;
    }

    public static Context context() {
        return s_context;
    }
}
