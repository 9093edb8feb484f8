package service.http;

import utils.StringCallback;

/**
 * Receives the outcome of a service request (ServiceBase) for its caller: the answer goes to the
 * caller's callback as a result, a failure as its reason text.
 */
public class ServiceProxy implements StringCallback<Object> {
    public final StringCallback callback;

    public ServiceProxy(StringCallback callback) {
        this.callback = callback;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onSuccess(Object result) {
        callback.onSuccess(result);
    }

    public void onFailure(String reason) {
        callback.onResult(reason);
    }
}
