package app.bridge;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import appstate.AppStateHolder;

/**
 * The app platform once its start is done. Screens started before that wait for the
 * "zenralio.app.service.PLATFORM_READY" broadcast (see ServiceReadyWaiter), then report their
 * resume and pause to it.
 */
public final class PlatformHolder {
    public static final String PLATFORM_READY = "zenralio.app.service.PLATFORM_READY";

    private static volatile PlatformHolder s_instance;

    private int m_resumedScreens;

    private PlatformHolder() {
    }

    public static boolean isReady() {
        return s_instance != null;
    }

    public static PlatformHolder getInstance() {
        return s_instance;
    }

    /** Called when the platform start finished: screens waiting for it are told. */
    public static void markReady(Context context) {
        if (s_instance == null) {
            s_instance = new PlatformHolder();
        }
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(new Intent(PLATFORM_READY));
    }

    /** The app is in the foreground while any of its screens is resumed. */
    public synchronized void onActivityResumed() {
        m_resumedScreens++;
        AppStateHolder.instance().setActive(true);
    }

    public synchronized void onActivityPaused() {
        if (m_resumedScreens > 0) {
            m_resumedScreens--;
        }
        AppStateHolder.instance().setActive(m_resumedScreens > 0);
    }

    public synchronized boolean isForeground() {
        return m_resumedScreens > 0;
    }
}
