/*
 * Runs tasks on the main thread through one shared instance: execute runs a task inline when
 * already on the main thread and otherwise posts it, while post always queues it.
 */
package zenralio.shared.app;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the UI (main) thread: at once when called there, else posted.
 */
public final class Dispatcher {
    private static final Dispatcher INSTANCE = new Dispatcher();
    private Handler m_handler;

    /**
     * Created lazily under the instance lock.
     */
    private synchronized Handler handler() {
        if (m_handler == null) {
            m_handler = new Handler(Looper.getMainLooper());
        }
        return m_handler;
    }

    private Dispatcher() {
    }

    public static Dispatcher instance() {
        return INSTANCE;
    }

    public void execute(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            handler().post(task);
        }
    }

    /**
     * Even on the main thread this defers the task until the current message finishes.
     */
    public void post(Runnable task) {
        handler().post(task);
    }
}
