package service.http;

import utils.StringCallback;

/**
 * The proxy of a service request whose caller takes the answer as a result object and a failure
 * as its error text (StringCallback.onError).
 */
public class StringServiceCallback extends ServiceProxy {

    public StringServiceCallback(StringCallback callback) {
        super(callback);
    }

    /** A failure of the request (no answer, or an answer that could not be read). */
    @Override
    public void onFailure(String reason) {
        callback.onError(reason);
    }

    @Override
    public void onError(String reason) {
        onFailure(reason);
    }
}
