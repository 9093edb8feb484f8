package zenralio.shared.app;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

/**
 * Starts the app's launcher screen again, e.g. to carry a request the current screen can't handle.
 */
public final class AppStarter {

    private AppStarter() {
    }

    public static void startLauncher(boolean newTask, Uri data) {
        final BaseTwsPlatform platform = BaseTwsPlatform.getInstance();
        final Application app = platform != null ? platform.application() : null;
        if (app == null) {
            return;
        }
        final Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (intent == null) {
            return;
        }
        intent.setData(data);
        // Started from the application context, so a new task is always needed.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        app.startActivity(intent);
    }
}
