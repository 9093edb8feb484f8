package utils;

import android.os.SystemClock;

/**
 * Measures application start: start() is called when the application begins its start chain,
 * mark() at each milestone (e.g. the launcher screen created); each mark logs the time since start.
 */
public final class StartupTrace {

    private static long s_startMs = -1;
    private static long s_lastMarkMs = -1;

    private StartupTrace() {
    }

    public static void start() {
        s_startMs = SystemClock.elapsedRealtime();
        s_lastMarkMs = -1;
    }

    public static void mark() {
        if (s_startMs < 0) {
            return;
        }
        s_lastMarkMs = SystemClock.elapsedRealtime() - s_startMs;
        Logger.info("StartupTrace: " + s_lastMarkMs + " ms since start", false);
    }

    /** Milliseconds from start to the last mark, or -1 when nothing was marked. */
    public static long lastMark() {
        return s_lastMarkMs;
    }
}
