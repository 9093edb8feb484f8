package fyicallback;

/** The status code of a notification (FYI) request, or the error that stopped it. */
public interface StatusCallback {
    void onError(String error);

    void onStatus(int status);
}
