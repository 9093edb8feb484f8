package app.sso;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The background executors that run HTTP requests, one per kind of request, so that slow news
 * requests do not hold up account (IA) requests.
 */
public final class HttpRequestExecutorProvider {

    private HttpRequestExecutorProvider() {
    }

    /** Kinds of HTTP request. */
    public enum RequestType {
        DEFAULT,
        IA,
        NEWS,
        NEWS2_LANGUAGES,
        IA_PARTITION
    }

    public static final Map<RequestType, ExecutorService> EXECUTORS = new EnumMap<>(RequestType.class);

    /** The executor for the kind of request (DEFAULT for null). */
    public static synchronized ExecutorService getExecutor(RequestType type) {
        RequestType t = type != null ? type : RequestType.DEFAULT;
        return EXECUTORS.computeIfAbsent(t, k -> Executors.newSingleThreadExecutor(r -> {
            Thread thread = new Thread(r, "http-" + k.name().toLowerCase());
            thread.setDaemon(true);
            return thread;
        }));
    }
}
