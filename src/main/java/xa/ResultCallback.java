package xa;

/** The end of a save request: onComplete when the server took it, else onError. */
public interface ResultCallback {
    void onError(String msg);

    void onComplete(int pendingCount);
}
