/*
 * Reads the installed app's version name and code from the package manager when load runs, and
 * keeps them in static fields for the getters. Until then the name is empty, the code is 0 and
 * isLoaded is false.
 */
package platform;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import zenralio.shared.app.BaseTwsPlatform;

/**
 * The installed application's version, read once at startup.
 */
public final class AppConfig {

    private static String s_versionName = "";
    private static long s_versionCode;
    private static boolean s_loaded;

    private AppConfig() {
    }

    public static void load() {
        final BaseTwsPlatform platform = BaseTwsPlatform.getInstance();
        // With no platform instance, load returns without setting s_loaded.
        if (platform == null) {
            return;
        }
        final Application app = platform.application();
        try {
            final PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
            s_versionName = info.versionName != null ? info.versionName : "";
            s_versionCode = info.getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            s_versionName = "";
            s_versionCode = 0;
        }
        s_loaded = true;
    }

    public static boolean isLoaded() {
        return s_loaded;
    }

    public static String versionName() {
        return s_versionName;
    }

    public static long versionCode() {
        return s_versionCode;
    }
}
