package json.handler;

import messages.ApiError;

/**
 * Receives the server's replies to a request. The connection hands each reply to onMessage;
 * the reply travels down onMessage -> process -> onLoginResponse until a handler overrides one.
 */
public interface ResponseSink {
    default void onMessage(ApiError reply) {
        process(reply);
    }

    default void process(ApiError reply) {
        handle(reply);
    }
    /** Handles one reply; by default the reply goes on to onLoginResponse. */
    default void handle(ApiError reply) {
        onLoginResponse(reply);
    }

    default void onLoginResponse(ApiError reply) {
    }
}
