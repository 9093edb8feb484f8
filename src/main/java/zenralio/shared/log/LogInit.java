package zenralio.shared.log;

import app.buildconfig.BuildFlags;

import utils.Logger;

/**
 * Configures the app logger at startup: debug output follows the build's debug switch.
 */
public final class LogInit {

    private static boolean s_started;

    private LogInit() {
    }

    public static void start() {
        Logger.setDebugEnabled(BuildFlags.isDebugEnabled());
        s_started = true;
        Logger.info("LogInit.start: debug=" + BuildFlags.isDebugEnabled(), false);
    }

    public static boolean isStarted() {
        return s_started;
    }
}
