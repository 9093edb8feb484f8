package fyiclient;

import feature.fyi.lib.model.FYINotification;

import java.util.List;

/** Told about the user's notifications (FYI) as the client receives them. */
public interface FyiNotificationListener {
    void onFailure(int error);

    /** The list was dropped (a new session); a fresh list follows. */
    void onReset();

    void onDelayedNotifications(List delayedNotifications);

    /** The whole list, newest first. */
    void onNotifications(List notifications);

    /** One notification changed or arrived; the list is the whole list after it. */
    void onNotification(FYINotification notification, List notifications);
}
