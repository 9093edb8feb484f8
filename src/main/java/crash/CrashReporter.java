/*
 * Keeps a CrashHandler installed as the default uncaught-exception handler, wrapping the default
 * before it, and adds each registered listener to that handler.
 */
package crash;

import messages.CrashHandler;

/**
 * Installs the process-wide crash handler once and adds crash listeners to it.
 */
public final class CrashReporter {

    private static CrashHandler s_handler;

    private CrashReporter() {
    }

    public static synchronized void register(CrashHandler.Listener listener) {
        // If another handler has become the default since, a new one is made around it, and
        // listeners added earlier stay with the old handler.
        if (s_handler == null || Thread.getDefaultUncaughtExceptionHandler() != s_handler) {
            s_handler = new CrashHandler(Thread.getDefaultUncaughtExceptionHandler());
            Thread.setDefaultUncaughtExceptionHandler(s_handler);
        }
        s_handler.addListener(listener);
    }

    public static synchronized CrashHandler handler() {
        return s_handler;
    }
}
