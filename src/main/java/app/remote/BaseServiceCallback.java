package app.remote;

import utils.StringCallback;

/**
 * Base of CqeManager's response handlers: each wraps the caller's callback, and a failure text goes
 * straight on to it.
 */
public abstract class BaseServiceCallback {
    public final StringCallback callback;

    public BaseServiceCallback(final StringCallback callback) {
        this.callback = callback;
    }

    public void onResult(final String info) {
        callback.onResult(info);
    }
}
