package platform;

import android.os.Handler;
import android.os.Looper;

/**
 * The main (UI) thread's handler, created by start().
 */
public final class MainThread {

    private static Handler s_handler;

    private MainThread() {
    }

    public static void start() {
        if (s_handler == null) {
            s_handler = new Handler(Looper.getMainLooper());
        }
    }

    public static boolean isStarted() {
        return s_handler != null;
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** Runs the task now when called on the main thread, otherwise posts it there. */
    public static void run(Runnable task) {
        if (isMainThread()) {
            task.run();
        } else {
            post(task);
        }
    }

    public static void post(Runnable task) {
        start();
        s_handler.post(task);
    }

    public static void postDelayed(Runnable task, long delayMs) {
        start();
        s_handler.postDelayed(task, delayMs);
    }

    public static void remove(Runnable task) {
        if (s_handler != null) {
            s_handler.removeCallbacks(task);
        }
    }
}
