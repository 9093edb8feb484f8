package ya;

import java.util.List;

/** Receives the user's own notification settings (a list of FyiConfig with the chosen ranges). */
public interface ActiveConfigurationListener {
    void onError(String msg);

    void onComplete(int pendingCount);

    void onConfiguration(int pendingCount, List configs);
}
