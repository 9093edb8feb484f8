package zenralio.shared.app;

/**
 * Single-method callback, usable as a lambda, receiving one string.
 */
public interface StringResultCallback {
    void onResult(String value);
}
