package zenralio.shared.app;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the UI (main) thread: at once when called there, else posted.
 */
public final class Dispatcher {
    private static final Dispatcher INSTANCE = new Dispatcher();
    private final Handler m_handler = new Handler(Looper.getMainLooper());

    private Dispatcher() {
    }

    public static Dispatcher instance() {
        return INSTANCE;
    }

    public void execute(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            m_handler.post(task);
        }
    }

    public void post(Runnable task) {
        m_handler.post(task);
    }
}
