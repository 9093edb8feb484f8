package json.handler;

/**
 * Receives the error text of a failed request.
 */
public interface ErrorSink {
    default void onError(String message) {
    }
}
