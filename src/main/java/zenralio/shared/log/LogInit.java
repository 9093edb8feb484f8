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
        // Log lines also go to the files of the logs folder, which log bundles send.
        FileLogManager.start(zenralio.shared.util.BaseUIUtil.appContext());
        s_started = true;
        Logger.info("LogInit.start: debug=" + BuildFlags.isDebugEnabled(), false);
    }

    public static boolean isStarted() {
        return s_started;
    }
}
