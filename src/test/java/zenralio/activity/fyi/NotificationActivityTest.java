package zenralio.activity.fyi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static zenralio.activity.login.LoginTestSupport.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.bridge.SessionManager;
import common.BaseError;
import control.AppConfig;
import login.LoginMode;
import session.LoginRequestCallback;
import stubs.server.FyiService;
import stubs.server.WebAppPages;
import zenralio.activity.login.LoginTestSupport;
import zenralio.app.R;

/**
 * J88: the notification centre lists the user's notifications from the server; opening one shows
 * its body (once its disclaimer is read) and marks it read on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {

    @After
    public void tearDown() {
        SessionManager.instance().logout();
    }

    static void login() throws Exception {
        LoginTestSupport.startServer();
        WebAppPages.startDefault();
        List<Object> outcomes = new ArrayList<>();
        LoginRequestCallback cb = new LoginRequestCallback() {
            @Override public void onSuccess(LoginMode mode) { outcomes.add(mode); }
            @Override public void onError(BaseError error) { outcomes.add(error); }
        };
        cb.setUsername("demo");
        cb.setPassword("demo123");
        SessionManager.instance().login(cb);
        assertTrue(waitFor(() -> AppConfig.instance().isNetLoggedIn()));
    }

    static View rowWithTitle(ListView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.fyi_title);
            if (t != null && title.contentEquals(t.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void listsNotificationsAndOpensOneMarkingItRead() throws Exception {
        login();
        // as the navigation menu starts it (NavMenuController.startNotificationActivity)
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotificationActivity.class)
                .putExtra("zenralio.fyi.notification_mode", "fyi");
        Activity activity = Robolectric.buildActivity(NotificationActivity.class, intent).setup().visible().get();
        assertTrue(waitFor(() -> {
            ListView l = activity.findViewById(R.id.fyi_list_view);
            return l != null && rowWithTitle(l, "Trade filled") != null;
        }));
        ListView list = activity.findViewById(R.id.fyi_list_view);
        assertEquals(3, list.getAdapter().getCount());
        assertNotNull(rowWithTitle(list, "Welcome"));

        View row = rowWithTitle(list, "Trade filled");
        assertEquals(View.GONE, row.findViewById(R.id.fyi_details).getVisibility());
        row.performClick();

        FyiService.UserState user = FyiService.running.user("demo");
        assertTrue(waitFor(() -> user.readNotifications.contains("N3")));
        assertTrue(WebAppPages.running.lastRequest("/fyi/disclaimer?") != null);
        assertTrue(waitFor(() -> {
            View r = rowWithTitle(list, "Trade filled");
            return r != null && r.findViewById(R.id.fyi_details).getVisibility() == View.VISIBLE;
        }));
        TextView details = rowWithTitle(list, "Trade filled").findViewById(R.id.fyi_details);
        assertEquals("Your order to buy 10 shares was filled.", details.getText().toString());
        assertFalse(user.readNotifications.contains("N1"));
    }

    static Activity open(String mode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotificationActivity.class)
                .putExtra("zenralio.fyi.notification_mode", mode);
        return Robolectric.buildActivity(NotificationActivity.class, intent).setup().visible().get();
    }

    static boolean showsText(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) {
            return true;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                if (showsText(((android.view.ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** J91: a push message that arrived is listed on the push tab. */
    @Test
    public void pushTabListsReceivedPushMessages() throws Exception {
        login();
        push.PushListModel.onPushMessage(new pushlist.PushRow("p1", "Market closes early", "Markets close at 1 pm today.",
                System.currentTimeMillis()));
        Activity activity = open("tws_push");
        assertTrue(waitFor(() -> activity.findViewById(R.id.tws_push_list_view) != null
                && showsText(activity.findViewById(R.id.tws_push_list_view), "Market closes early")));
    }

    /** J92: the bulletins tab pages through the bulletins and marks the one shown read. */
    @Test
    public void bulletinsTabPagesThroughBulletins() throws Exception {
        login();
        zenralio.shared.bulletin.BulletinsMessageHandler handler = zenralio.shared.bulletin.BulletinsMessageHandler.instance();
        handler.onBulletin(new bulletin.Bulletin(1, "<p>System maintenance tonight</p>"));
        handler.onBulletin(new bulletin.Bulletin(2, "<p>New trading hours</p>"));
        Activity activity = open("bulletin");
        assertTrue(waitFor(() -> activity.findViewById(R.id.next_button) != null
                && activity.findViewById(R.id.next_button).isShown()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bulletin_web_view).getVisibility());
        assertEquals(0, handler.getCurrentIndex());
        activity.findViewById(R.id.next_button).performClick();
        assertTrue(waitFor(() -> handler.getCurrentIndex() == 1));
        assertTrue(activity.findViewById(R.id.prev_button).isShown());
        org.robolectric.shadows.ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(waitFor(() -> handler.unreadBulletins() < 2));
    }
}
