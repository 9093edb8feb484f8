package utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks one after another on one background thread, in the order they were posted.
 */
public class TaskQueue {
    private final ExecutorService m_executor;

    public TaskQueue(final String name) {
        m_executor = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, name);
            t.setDaemon(true);
            return t;
        });
    }

    public void post(Runnable task) {
        m_executor.execute(() -> {
            try {
                task.run();
            } catch (Throwable e) {
                Logger.err("TaskQueue task failed", e);
            }
        });
    }

    public void shutdown() {
        m_executor.shutdown();
    }
}
