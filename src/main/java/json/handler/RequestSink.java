package json.handler;

/**
 * Marks a handler that sends its own request (market data, contract details) besides receiving
 * the replies; the request's id routes replies back to it.
 */
public interface RequestSink {
}
