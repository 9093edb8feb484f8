package zenralio.shared.app;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs one task after a delay on the main thread; a new schedule replaces the pending one.
 */
public class DelayedTaskRunner {
    private Handler m_handler;

    private synchronized Handler handler() {
        if (m_handler == null) {
            m_handler = new Handler(Looper.getMainLooper());
        }
        return m_handler;
    }
    private Runnable m_pending;

    /** Runs task after delayMs unless cancelled or replaced first. */
    public synchronized void schedule(long delayMs, Runnable task) {
        cancel();
        final Runnable wrapper = new Runnable() {
            @Override
            public void run() {
                synchronized (DelayedTaskRunner.this) {
                    if (m_pending != this) {
                        return;
                    }
                    m_pending = null;
                }
                task.run();
            }
        };
        m_pending = wrapper;
        handler().postDelayed(wrapper, delayMs);
    }

    public synchronized boolean isScheduled() {
        return m_pending != null;
    }

    public synchronized void cancel() {
        if (m_pending != null) {
            handler().removeCallbacks(m_pending);
            m_pending = null;
        }
    }
}
