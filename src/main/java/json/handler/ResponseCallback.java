package json.handler;

import messages.ApiError;

/**
 * A reply handler with a failure path: onResponse gets the reply, onFailure the error text.
 */
public abstract class ResponseCallback implements ResponseSink, ErrorSink {
    public abstract void onFailure(String errorMessage);

    public abstract void onResponse(ApiError reply);

    @Override
    public void onMessage(ApiError reply) {
        onResponse(reply);
    }

    @Override
    public void onError(String message) {
        onFailure(message);
    }
}
