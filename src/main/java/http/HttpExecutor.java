package http;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import utils.StringCallback;

/**
 * Runs HTTP tasks off the main thread and hands their outcome to the callback on the main thread:
 * the response bytes to onSuccess, or the failure text to onResult.
 */
public class HttpExecutor {
    private static final HttpExecutor INSTANCE = new HttpExecutor();

    private final ExecutorService m_pool = Executors.newFixedThreadPool(4, r -> {
        Thread t = new Thread(r, "HttpExecutor");
        t.setDaemon(true);
        return t;
    });
    private final Handler m_main = new Handler(Looper.getMainLooper());

    public static HttpExecutor instance() {
        return INSTANCE;
    }

    public static HttpExecutor getInstance() {
        return INSTANCE;
    }

    public void execute(BaseHttpTask task, StringCallback callback) {
        task.start(callback);
    }

    /** Runs the request on a worker thread. */
    void submit(Runnable request) {
        m_pool.execute(request);
    }

    /** Runs the delivery on the main thread. */
    void deliver(Runnable delivery) {
        m_main.post(delivery);
    }
}
