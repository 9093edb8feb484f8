package interceptors;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import messages.ApiError;

/**
 * The interceptors of a session's replies: each reply to a request is shown to them (by the
 * command id of its request) before it reaches the request's handler. An interceptor that takes
 * a reply (returns true) passes it on itself through {@link #deliver}, changed or not.
 */
public class InterceptorHub {

    /** Sees a reply before its handler does. */
    public interface Interceptor {
        /** True when the interceptor takes the reply; false or null let it pass. */
        Boolean intercept(String iapiCmdId, String url, ApiError error);
    }

    private final List<Interceptor> m_interceptors = new CopyOnWriteArrayList<>();
    private final Consumer<ApiError> m_delivery;

    /** delivery hands a reply to the handler of its request. */
    public InterceptorHub(Consumer<ApiError> delivery) {
        m_delivery = delivery;
    }

    public void addInterceptor(Interceptor interceptor) {
        m_interceptors.add(interceptor);
    }

    public void removeInterceptor(Interceptor interceptor) {
        m_interceptors.remove(interceptor);
    }

    /** True when an interceptor took the reply; the first one that does stops the others. */
    public boolean intercept(String iapiCmdId, String url, ApiError reply) {
        for (Interceptor interceptor : m_interceptors) {
            if (Boolean.TRUE.equals(interceptor.intercept(iapiCmdId, url, reply))) {
                return true;
            }
        }
        return false;
    }

    /** Hands a reply (taken by an interceptor) to the handler of its request. */
    public void deliver(ApiError reply) {
        m_delivery.accept(reply);
    }
}
