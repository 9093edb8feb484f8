/*
 * Posts a system notification by id, ignoring a null manager or notification and logging a failed
 * post rather than throwing.
 */
package zenralio.shared.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.util.Log;

/**
 * Posts system notifications; a refused post (e.g. notifications turned off) is logged.
 */
public final class NotificationPoster {

    private NotificationPoster() {
    }

    public static void post(NotificationManager manager, int id, Notification notification) {
        if (manager == null || notification == null) {
            return;
        }
        try {
            // Reusing an id replaces the notification already shown under it.
            manager.notify(id, notification);
        } catch (RuntimeException e) {
            Log.w("NotificationPoster", "notification " + id + " not posted: " + e);
        }
    }
}
