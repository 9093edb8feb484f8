package login;

/**
 * Told about the asynchronous read-only access check that runs beside a login.
 */
public interface AsyncRoAccessListener {

    void onAccessGranted();

    void onAccessError(String errorMsg);

    void onUnrecognizedMessage(String message);

    /** Milliseconds to wait before retrying the check; negative for no retry. */
    long getRetryDelay();
}
