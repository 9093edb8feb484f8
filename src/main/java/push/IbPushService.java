/*
 * Decides whether push may run (feature flag and system notification setting both on) and tracks
 * the connection's state, reporting each change by name to the listener given on submit. submit
 * moves any other state to RUNNING, stop moves only RUNNING to STOPPED, and release moves any
 * state to RELEASED and drops the listener; all three lock the service.
 */
package push;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

import com.ibpush.service.ClickIgnoreWhilePendingListener;
import com.ibpush.service.TwsPushConnectionHandler;

import control.FeatureFlags;
import utils.Logger;

/**
 * The application's push connection. It runs only while push is enabled and the user allows
 * notifications; its state is reported to the listener given on submit.
 */
public class IbPushService implements TwsPushConnectionHandler {

    public enum State { IDLE, RUNNING, STOPPED, RELEASED }

    private final Context m_context;
    private ClickIgnoreWhilePendingListener m_listener;
    private State m_state = State.IDLE;

    public IbPushService(Context context) {
        // Falls back to the given context when it has no application context.
        m_context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Whether the service may run now; logs the reason when it may not and verbose is set. */
    public static boolean tryStart(Context context, boolean verbose) {
        final boolean canStart = FeatureFlags.isIbPushEnabled() && notificationsAllowed(context);
        if (!canStart && verbose) {
            Logger.info("IbPushService.tryStart: " + describe(context), false);
        }
        return canStart;
    }

    public static String describe(Context context) {
        return "pushEnabled=" + FeatureFlags.isIbPushEnabled() + ", notificationsAllowed=" + notificationsAllowed(context);
    }

    private static boolean notificationsAllowed(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public synchronized void submit(ClickIgnoreWhilePendingListener listener) {
        // A null listener keeps the one from an earlier submit.
        if (listener != null) {
            m_listener = listener;
        }
        // A second submit while running sends no repeated RUNNING.
        if (m_state != State.RUNNING) {
            m_state = State.RUNNING;
            notifyListener();
        }
    }

    public synchronized void release() {
        m_state = State.RELEASED;
        notifyListener();
        // The listener hears RELEASED first; afterwards changes reach no one until a submit passes
        // a new listener.
        m_listener = null;
    }

    @Override
    public synchronized void stop() {
        // From IDLE, STOPPED or RELEASED this does nothing and notifies no one.
        if (m_state == State.RUNNING) {
            m_state = State.STOPPED;
            notifyListener();
        }
    }

    public synchronized State state() {
        return m_state;
    }

    public Context context() {
        return m_context;
    }

    @Override
    public synchronized String statusFor(String action) {
        return "action=" + action + "; state=" + m_state;
    }

    private void notifyListener() {
        if (m_listener != null) {
            m_listener.onPushStatus(m_state.name());
        }
    }
}
