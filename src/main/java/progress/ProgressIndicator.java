package progress;

/** Told how a background step (a download, a request) ended. */
public interface ProgressIndicator {
    void onSuccess();

    void onFailure();
}
