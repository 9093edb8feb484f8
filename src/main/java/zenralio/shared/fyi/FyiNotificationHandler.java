/*
 * Turns FYI push messages into Android system notifications and holds a listener object for the
 * FYI client. handleMessage drops a message when a session is busy and the app is in the
 * foreground. Otherwise it reads the badge and ID from the JSON, fills in a default title and
 * text, and calls showNotification. showNotification builds an intent back into the main activity
 * and posts the notification. getInstance lazily creates the shared handler, and the register and
 * unregister methods pass its listener field to a client.
 */
package zenralio.shared.fyi;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import zenralio.shared.app.BaseTwsPlatform;
import zenralio.shared.app.NotificationPoster;
import zenralio.shared.util.BadgeCounter;
import zenralio.shared.util.BaseUIUtil;
import zenralio.shared.util.NotificationIcons;
import zenralio.shared.util.TwsLog;

import feature.fyi.lib.model.FYINotification;

import fyiclient.FyiApiClient;
import fyiclient.FyiNotificationListener;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.android.ServiceLocator;
import app.android.AppSession;

import strings.StringUtils;

public class FyiNotificationHandler {

    public static FyiNotificationHandler instance;

    public final FyiNotificationListener listener = new FyiNotificationListener() {

        @Override
        public void onFailure(int error) {

        }

        @Override
        public void onReset() {

        }

        @Override
        public void onDelayedNotifications(List delayedNotifications) {

        }

        @Override
        public void onNotifications(List notifications) {

        }

        @Override
        public void onNotification(FYINotification notification, List notifications) {

        }
    };

    /**
     * The same listener instance goes to addListener and removeListener, so unregistering removes
     * exactly what registerListener added.
     */
    public void registerListener(final FyiApiClient client) {
        client.addListener(listener);
    }

    public void unregisterListener(final FyiApiClient client) {
        client.removeListener(listener);
    }

    /**
     * Creates the handler on the first call and stores it in the public static field; later calls
     * return that object unless the field has been replaced or cleared.
     */
    public static FyiNotificationHandler getInstance() {
        FyiNotificationHandler ins = instance;

        if (ins == null) {
            ins = new FyiNotificationHandler();
            instance = ins;
        }

        return ins;
    }

    /**
     * Handles an FYI push message.
     *
     * @param messageJson JSON data from push message.
     *
     */
    public static void handleMessage(String title, String text, JSONObject messageJson) {

        // while logged in, do not create notifications unless in background mode
        AppSession session = null;
        // Before ServiceLocator is initialized the session stays null, so paidLogin is false and
        // the message is never suppressed.
        if (ServiceLocator.isInitialized())
            session = ServiceLocator.getTradingNavigator();
        boolean paidLogin = (session != null && session.isBusy());
        final boolean background = BaseTwsPlatform.isInBackground();

        // Example: a busy session with the app in the foreground is ignored; a busy session in the
        // background, or no busy session at all, goes on to build the notification.
        if (paidLogin && !background) {
            TwsLog.logInfo("FyiNotificationLogic: ignoring Fyi msg since paid login=" + paidLogin + ", background mode=" + background + ". " + messageJson);
            return;
        }

        // The badge is read before the ID check, so a message without an ID still updates the
        // stored badge count.
        int badge = extractBadge(messageJson);
        String id = extractId(messageJson);

        if (StringUtils.isNotEmpty(id)) {
            // if title is empty, use app name
            if (StringUtils.isEmpty(title)) {
                title = BaseUIUtil.getAppName();
            }

            // if text is empty, use default text
            if (StringUtils.isEmpty(text)) {
                text = "You have received FYI notification";
            }

            // show the system notification
            showNotification(id, title, text, badge);
        } else {
            TwsLog.logInfo("FyiNotificationLogic: Fyi msg - field 'ID' is missing or empty, system notification will not be created. " + messageJson);
        }
    }

    public static Application getApplication() {
        return ServiceLocator.getPlatform().getApplication();
    }

    public static NotificationManager getNotificationManager() {
        return (NotificationManager) getApplication().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
    }

    /**
     * Extract ID from JSON message
     *
     * @param json push message data
     * @return FYI notification ID
     */
    public static String extractId(JSONObject json) {
        // Tries the key "ID" first and falls back to "id". Only when both are absent does the
        // inner JSONException reach the outer handler, which returns an empty string so
        // handleMessage skips the notification.
        try {
            try {
                return json.getString("ID");
            } catch (JSONException e) {
                return json.getString("id");
            }
        } catch (JSONException e) {
            TwsLog.logInfo("GcmMessagesListenerService: failed to get field \"id\" from json: " + json);
            return "";
        } catch (Exception e) {
            TwsLog.logError("GcmMessagesListenerService: failed to get field \"id\" from json: " + json, e);
            return "";
        }
    }

    /**
     * Extract badge number from JSON message
     *
     * @param json push message data
     * @return badge number
     */
    public static int extractBadge(JSONObject json) {
        // A missing or non-numeric badge is logged and yields 0. Zero and negative values are
        // returned but never stored in BadgeCounter.
        int badge = 0;
        try {
            badge = json.getInt("badge");

            // if badge number was received, store it locally
            if (badge > 0) {
                BadgeCounter.setCount(badge);
            }
        } catch (Exception e) {
            TwsLog.logError("FyiNotificationLogic: failed to get field \"badge\" from json: " + json, e);
        }

        return badge;
    }

    /**
     * Display system notification.
     *
     * @param id    id of the related FYI notification
     * @param title title of message
     * @param text  text of message
     */
    public static void showNotification(String id, String title, String text, int badge) {
        Date now = new Date();
        Application application = getApplication();

        // Create an explicit intent for an Activity in your app
        Intent startActivity;
        Class<?> navigationActivityClass = ServiceLocator.getActivityRouter().getMainActivity();
        startActivity = new Intent(application, navigationActivityClass);

        // SINGLE_TOP reuses the main activity when it is already on top instead of stacking a new
        // copy.
        startActivity.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity.setAction(Intent.ACTION_MAIN);

        // mark as created from PN, passing the log id
        startActivity.putExtra("zenralio.fyi.log_id", id);
        startActivity.putExtra("zenralio.fyi.from.system_notify", true);

        // add URI with the values of the extras
        Uri data = new Uri.Builder()
                .appendQueryParameter("zenralio.fyi.log_id", id)
                .appendQueryParameter("pushFyiAction", "null")
                .build();

        // Intent.filterEquals ignores extras but compares data, so setting the data makes intents
        // for different IDs unequal, and each ID gets its own PendingIntent even when two IDs
        // share a hash code.
        startActivity.setData(data);
        // The ID's hash serves as the PendingIntent request code and is also the value passed to
        // NotificationPoster.post. For example, "abc" gives 96354, so a repeat push with the same
        // ID reuses that code.
        int pendingIntentId = id.hashCode();
        // FLAG_IMMUTABLE keeps the intent and its extras fixed once the PendingIntent is created.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(
                application,
                pendingIntentId,
                startActivity,
                PendingIntent.FLAG_IMMUTABLE
        );

        // Posts on the channel "default". Auto-cancel removes the notification when it is tapped,
        // and the badge, possibly 0, becomes the notification number.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(application, "default")
                .setSmallIcon(NotificationIcons.smallIcon())
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(resultPendingIntent)
                .setWhen(now.getTime())
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND)
                .setNumber(badge);

        Notification messageNotification = mBuilder.build();
        NotificationPoster.post(getNotificationManager(), pendingIntentId, messageNotification);
    }
}
