package utils;

/**
 * The answer to a request: its result, or the reason it failed.
 */
public interface ResultCallback {

    void onResult(Object result);

    void onFailed(String error);
}
