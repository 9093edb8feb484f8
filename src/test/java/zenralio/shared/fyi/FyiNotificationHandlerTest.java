/*
 * Calls FyiNotificationHandler.handleMessage with a title, a text and a JSON payload, then reads
 * the posted notifications back from Robolectric's shadow NotificationManager. Each notification
 * is looked up by the hash code of its payload id as a string. The content PendingIntent is
 * unwrapped to check which activity it starts and which id it carries. The badge count given in
 * the payload is read back from BadgeCounter.
 */
package zenralio.shared.fyi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPendingIntent;

import zenralio.shared.util.BadgeCounter;

/**
 * The push handling of the app: an FYI push payload becomes a system notification that opens the
 * main screen on that notification; a payload without an id shows none.
 */
@RunWith(RobolectricTestRunner.class)
public class FyiNotificationHandlerTest {

    @Test
    public void fyiPushBecomesSystemNotification() throws Exception {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager shadow = shadowOf(nm);

        // The id is given under the key "ID" here and under "id" in a later call, and both
        // spellings produce a notification.
        FyiNotificationHandler.handleMessage("Trade filled", "10 shares bought", new JSONObject("{\"ID\":\"N9\",\"badge\":2}"));

        // The notification is posted under "N9".hashCode(), so a lookup with any other number
        // would find nothing.
        Notification n = shadow.getNotification("N9".hashCode());
        assertNotNull(n);
        assertEquals("Trade filled", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("10 shares bought", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(2, BadgeCounter.getCount());
        ShadowPendingIntent pi = shadowOf(n.contentIntent);
        Intent opened = pi.getSavedIntent();
        // The payload id goes into the opening intent as the "zenralio.fyi.log_id" string extra.
        assertEquals("N9", opened.getStringExtra("zenralio.fyi.log_id"));
        // The target is the class that the ActivityRouter gives as its main activity, not a fixed
        // class named in the test.
        assertEquals(app.android.ServiceLocator.getActivityRouter().getMainActivity().getName(), opened.getComponent().getClassName());

        // no id: no notification; an empty text gets the default one
        FyiNotificationHandler.handleMessage("x", "y", new JSONObject("{\"badge\":5}"));
        // Still one notification, because the payload with a badge but no id posted nothing.
        assertEquals(1, shadow.size());
        // The numeric id 7 is used through its string form, so it is found under "7".hashCode(). A
        // null title is accepted.
        FyiNotificationHandler.handleMessage(null, "", new JSONObject("{\"id\":7}"));
        assertEquals("You have received FYI notification",
                shadow.getNotification("7".hashCode()).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue(shadow.size() == 2);
    }
}
