package tasks;

import java.util.ArrayList;
import java.util.List;

import utils.Logger;

/**
 * Tasks queued to run once during application start. run() executes and clears the queue; a
 * task added after that runs at once.
 */
public final class StartupTasks {

    private static final List<Runnable> s_tasks = new ArrayList<>();
    private static boolean s_done;

    private StartupTasks() {
    }

    public static synchronized void add(Runnable task) {
        if (s_done) {
            task.run();
        } else {
            s_tasks.add(task);
        }
    }

    public static void run() {
        final List<Runnable> tasks;
        synchronized (StartupTasks.class) {
            tasks = new ArrayList<>(s_tasks);
            s_tasks.clear();
            s_done = true;
        }
        for (Runnable task : tasks) {
            try {
                task.run();
            } catch (RuntimeException e) {
                Logger.error("StartupTasks: task failed", e);
            }
        }
    }

    public static synchronized boolean isDone() {
        return s_done;
    }
}
