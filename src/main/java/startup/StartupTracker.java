package startup;

import android.os.SystemClock;

import utils.Logger;

/**
 * Records when the app's start (up to the first main screen) completed.
 */
public final class StartupTracker {
    private static volatile long s_completedAt;

    private StartupTracker() {
    }

    public static void onStartupComplete() {
        s_completedAt = SystemClock.elapsedRealtime();
        Logger.log("Startup complete at " + s_completedAt + " ms", true);
    }

    public static boolean isStartupComplete() {
        return s_completedAt != 0;
    }

    public static long completedAt() {
        return s_completedAt;
    }
}
