package ya;

import java.util.List;

/** Receives every notification type the server offers (a list of FyiConfig with their limits). */
public interface AllConfigurationListener {
    void onError(String msg);

    void onComplete(int pendingCount);

    void onConfiguration(int pendingCount, List configs);
}
