package zenralio.shared.app;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs one task after a delay on the main thread; a new schedule replaces the pending one.
 */
public class DelayedTaskRunner {
    private final Handler m_handler = new Handler(Looper.getMainLooper());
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
        m_handler.postDelayed(wrapper, delayMs);
    }

    public synchronized boolean isScheduled() {
        return m_pending != null;
    }

    public synchronized void cancel() {
        if (m_pending != null) {
            m_handler.removeCallbacks(m_pending);
            m_pending = null;
        }
    }
}
