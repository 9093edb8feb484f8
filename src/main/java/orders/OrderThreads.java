package orders;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Threads the order screens run work on off the UI thread. */
public enum OrderThreads {
    /** One background thread: work posted to it runs in order. */
    BACKGROUND;

    private final ExecutorService m_executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "order-" + name().toLowerCase());
        t.setDaemon(true);
        return t;
    });

    public void post(Runnable r) {
        m_executor.execute(r);
    }
}
