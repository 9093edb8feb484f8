package starter;

import com.ibpush.service.ClickIgnoreWhilePendingListener;

import utils.Logger;
import zenralio.shared.app.TwsService;
import zenralio.app.TwsApp;

/**
 * Starts the push service for the running application, and stops it when the app's service
 * shuts down.
 */
public final class Starter {

    private static final Starter INSTANCE = new Starter();

    private final ClickIgnoreWhilePendingListener m_statusListener =
            status -> Logger.info("Starter: push status=" + status, false);

    /** Stops the push connection when the app's service shuts down. */
    private final Runnable m_stopPush = () -> {
        final TwsApp app = TwsApp.instance;
        if (app != null) {
            app.shutdownPushService();
        }
    };

    private Starter() {
    }

    public static Starter get() {
        return INSTANCE;
    }

    public void start() {
        final TwsApp app = TwsApp.instance;
        if (app == null) {
            Logger.warn("Starter.start: application not created yet");
            return;
        }
        TwsService.onShutdown(m_stopPush);
        app.startOrStopIbPushService(m_statusListener);
    }
}
