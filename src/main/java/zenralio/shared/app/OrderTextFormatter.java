package zenralio.shared.app;

import android.content.Context;
import android.content.Intent;


/**
 * Created once at application start; it publishes itself as the instance. Also restarts the
 * application from its launcher screen.
 */
public class OrderTextFormatter {

    private static OrderTextFormatter s_instance;

    public OrderTextFormatter() {
        s_instance = this;
    }

    public static OrderTextFormatter instance() {
        return s_instance;
    }

    /**
     * Opens the launcher screen in a fresh task; with killProcess the current process ends after
     * that so the application starts anew.
     */
    public static void restartApp(boolean killProcess) {
        final BaseTwsPlatform platform = BaseTwsPlatform.getInstance();
        if (platform == null) {
            return;
        }
        final Context context = platform.application();
        final Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
        if (killProcess) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
