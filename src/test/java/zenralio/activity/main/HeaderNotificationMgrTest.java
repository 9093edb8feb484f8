package zenralio.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import zenralio.activity.fyi.NotificationActivity;

/**
 * The header icons' clicks (the toolbar's notification icon passes its click on): the notification icons open
 * the notification centre in their mode; the page menu opens only on the app's own screens.
 */
@RunWith(RobolectricTestRunner.class)
public class HeaderNotificationMgrTest {

    @Test
    public void headerIconsOpenTheirNotificationsAndOnlyAppScreensHaveAPageMenu() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        assertTrue(HeaderNotificationMgr.handleClick(activity, HeaderNotificationMgr.ClickSource.Fyi));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NotificationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(zenralio.shared.fyi.NotificationMode.FYI.codeName(), next.getStringExtra("zenralio.fyi.notification_mode"));

        assertTrue(HeaderNotificationMgr.handleClick(activity, HeaderNotificationMgr.ClickSource.Bulletin));
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(zenralio.shared.fyi.NotificationMode.BULLETIN.codeName(), next.getStringExtra("zenralio.fyi.notification_mode"));

        // a screen that is not one of the app's own has no page menu to open
        assertFalse(HeaderNotificationMgr.handleClick(activity, HeaderNotificationMgr.ClickSource.PageMenu));
        // nothing to open from: the click still counts as handled
        assertTrue(HeaderNotificationMgr.handleClick(null, HeaderNotificationMgr.ClickSource.Fyi));
    }
}
