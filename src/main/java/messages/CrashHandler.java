package messages;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Uncaught-exception handler: tells each listener about the crash, then hands the exception to
 * the handler that was installed before it.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /** Told about an uncaught exception before the process goes down. */
    public interface Listener {
        void onCrash();
    }

    private final Thread.UncaughtExceptionHandler m_previous;
    private final List<Listener> m_listeners = new CopyOnWriteArrayList<>();
    private volatile Throwable m_lastCrash;

    public CrashHandler(Thread.UncaughtExceptionHandler previous) {
        m_previous = previous;
    }

    public void addListener(Listener listener) {
        if (listener != null && !m_listeners.contains(listener)) {
            m_listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        m_listeners.remove(listener);
    }

    public List<Listener> listeners() {
        return m_listeners;
    }

    public Throwable lastCrash() {
        return m_lastCrash;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable error) {
        m_lastCrash = error;
        for (Listener listener : m_listeners) {
            try {
                listener.onCrash();
            } catch (Throwable ignored) {
                // a failing listener must not hide the original crash
            }
        }
        if (m_previous != null) {
            m_previous.uncaughtException(thread, error);
        }
    }
}
