package platform;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import app.buildconfig.BuildFlags;

import zenralio.shared.app.BaseTwsPlatform;

/**
 * Sets the process-wide build switches from the installed application: a debuggable build turns
 * debug on.
 */
public final class AppInit {

    private AppInit() {
    }

    public static void init() {
        final BaseTwsPlatform platform = BaseTwsPlatform.getInstance();
        if (platform == null) {
            return;
        }
        final Application app = platform.application();
        final ApplicationInfo info = app.getApplicationInfo();
        BuildFlags.setDebugEnabled(info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
    }
}
