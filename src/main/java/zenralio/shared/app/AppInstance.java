package zenralio.shared.app;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The running app's task runner: post() runs a task on the main thread, execute() and
 * runInBackground() on a background thread, onReady()/runWhenReady() as soon as the app is ready.
 * There is an instance once the backend session has started (SessionManager.start()).
 */
public class AppInstance {

    public static volatile AppInstance current;

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final ExecutorService background = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "app-background");
        t.setDaemon(true);
        return t;
    });
    public final List<Runnable> waiting = new ArrayList<>();
    public boolean ready;

    /** Creates the instance when there is none. */
    public static synchronized AppInstance create() {
        if (current == null) {
            current = new AppInstance();
            current.setReady();
        }
        return current;
    }

    public static AppInstance getCurrent() {
        return current;
    }

    public static AppInstance get() {
        return current;
    }

    public static AppInstance getInstance() {
        return current;
    }

    public static AppInstance instance() {
        return current;
    }

    public void post(Runnable task) {
        mainHandler.post(task);
    }

    public void execute(Runnable task) {
        background.execute(task);
    }

    public void runInBackground(Runnable task) {
        background.execute(task);
    }

    /** Runs the task on the main thread once the app is ready (at once when it is). */
    public void onReady(Runnable task) {
        synchronized (waiting) {
            if (!ready) {
                waiting.add(task);
                return;
            }
        }
        post(task);
    }

    public void runWhenReady(Runnable task) {
        onReady(task);
    }

    public void setReady() {
        List<Runnable> run;
        synchronized (waiting) {
            ready = true;
            run = new ArrayList<>(waiting);
            waiting.clear();
        }
        for (Runnable r : run) {
            post(r);
        }
    }
}
