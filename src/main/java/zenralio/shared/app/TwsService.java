package zenralio.shared.app;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import utils.Logger;

/**
 * The app's running service as a screen sees it: shutting it down runs the registered shutdown
 * steps (e.g. stopping the push connection) and can close every screen of the task.
 */
public final class TwsService {

    private static final List<Runnable> s_shutdownSteps = new CopyOnWriteArrayList<>();

    private final Activity m_activity;

    public TwsService(Activity activity) {
        m_activity = activity;
    }

    /** Adds a step run on shutdown; the same step is added once. */
    public static void onShutdown(Runnable step) {
        if (!s_shutdownSteps.contains(step)) {
            s_shutdownSteps.add(step);
        }
    }

    /** Runs the shutdown steps; with finishScreens every screen of the task is closed too. */
    public void shutdown(boolean finishScreens) {
        Logger.info("TwsService.shutdown(finishScreens=" + finishScreens + ")", true);
        for (Runnable step : s_shutdownSteps) {
            try {
                step.run();
            } catch (RuntimeException e) {
                Logger.error("TwsService.shutdown: step failed", e);
            }
        }
        if (finishScreens && m_activity != null) {
            m_activity.finishAffinity();
        }
    }
}
