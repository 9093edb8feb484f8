/*
 * Checks the notification centre and provides helpers that the other fyi tests reuse. login signs
 * in directly through SessionManager, while openFromMenu signs in through the screens and opens
 * NotificationActivity from the main menu. rowWithTitle, tapTab and showsText find views by text
 * or select a tab. The tests cover four paths: a listed notification opened after its disclaimer
 * and marked read on the server; a second tap that shows its HTML detail in a WebViewDialog; a
 * toast after logout; and the push and bulletins tabs.
 */
package zenralio.activity.fyi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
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
import org.robolectric.shadows.ShadowDialog;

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
import zenralio.activity.main.RootContainerActivity;
import zenralio.activity.navmenu.SectionRow;
import zenralio.app.R;

/**
 * The notification centre lists the user's notifications from the server; opening one shows
 * its body (once its disclaimer is read) and marks it read on the server; an opened one shows its detail.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {

    /**
     * Ends the session so the next test logs in afresh.
     */
    @After
    public void tearDown() {
        SessionManager.instance().logout();
    }

    /**
     * Starts the trading and web app servers and logs in as demo through SessionManager. The
     * callback records the mode or error in outcomes, but completion is judged by AppConfig's
     * logged-in flag.
     */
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
        // Fails if the session has not logged in within waitFor's time limit.
        assertTrue(waitFor(() -> AppConfig.instance().isNetLoggedIn()));
    }

    /**
     * Scans only the ListView's current child views, so rows not laid out are not found; it
     * returns null when none matches.
     */
    static View rowWithTitle(ListView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.fyi_title);
            if (t != null && title.contentEquals(t.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Logs in on the login screen and opens the notifications from the main screen's menu item. */
    static NotificationActivity openFromMenu() throws Exception {
        LoginTestSupport.startServer();
        WebAppPages.startDefault();
        RootContainerActivity main = Robolectric.buildActivity(RootContainerActivity.class, LoginTestSupport.logInAsDemo()).setup().get();
        ListView menu = main.findViewById(R.id.nav_menu_list);
        // Clicks the item whose SectionRow tag is "NOTIFICATION", passing the child view at the
        // same index as the position and id.
        for (int i = 0; i < menu.getCount(); i++) {
            if ("NOTIFICATION".equals(((SectionRow) menu.getItemAtPosition(i)).getTag())) {
                menu.performItemClick(menu.getChildAt(i), i, i);
            }
        }
        Intent next;
        // Started intents with no component are skipped until one names an activity.
        do {  // (the main screen asked for the notification permission first)
            next = shadowOf(main).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        // visible() attaches the window, which the isShown checks in these tests need.
        return Robolectric.buildActivity(NotificationActivity.class, next).setup().visible().get();
    }

    @Test
    public void listsNotificationsAndOpensOneMarkingItRead() throws Exception {
        Activity activity = openFromMenu();
        // The list view and its rows appear asynchronously, so both are polled for.
        assertTrue(waitFor(() -> {
            ListView l = activity.findViewById(R.id.fyi_list_view);
            return l != null && rowWithTitle(l, "Trade filled") != null;
        }));
        ListView list = activity.findViewById(R.id.fyi_list_view);
        // The adapter holds three notifications, including rows not checked by title.
        assertEquals(3, list.getAdapter().getCount());

        View row = rowWithTitle(list, "Trade filled");
        // The body stays hidden until the notification is opened.
        assertEquals(View.GONE, row.findViewById(R.id.fyi_details).getVisibility());
        row.performClick();

        FyiService.UserState user = FyiService.running.user("demo");
        // Opening it marks "N3" read on the server and requests the disclaimer page.
        assertTrue(waitFor(() -> user.readNotifications.contains("N3")));
        assertTrue(WebAppPages.running.lastRequest("/fyi/disclaimer?") != null);
        assertTrue(waitFor(() -> {
            View r = rowWithTitle(list, "Trade filled");
            return r != null && r.findViewById(R.id.fyi_details).getVisibility() == View.VISIBLE;
        }));
        TextView details = rowWithTitle(list, "Trade filled").findViewById(R.id.fyi_details);
        assertEquals("Your order to buy 10 shares was filled.", details.getText().toString());
        // "N1" is still unread, so only the tapped notification was marked.
        assertFalse(user.readNotifications.contains("N1"));

        // one without a disclaimer opens too; tapped again, it shows its detail (the extended HTML)
        rowWithTitle(list, "Welcome").performClick();
        // "Welcome" is marked read as "N1" without a disclaimer step.
        assertTrue(waitFor(() -> user.readNotifications.contains("N1")));
        assertTrue(waitFor(() -> rowWithTitle(list, "Welcome").findViewById(R.id.fyi_details).isShown()));
        // A second tap on an opened row shows the WebViewDialog with the detail instead.
        rowWithTitle(list, "Welcome").performClick();
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof zenralio.shared.fyi.WebViewDialog
                && ShadowDialog.getLatestDialog().isShowing()));
        assertTrue(WebAppPages.running.lastRequest("/fyi/html?").contains("id=N1"));
        // The dialog's WebView was given base64 data, which is decoded to check the HTML names the
        // notification.
        String html = new String(android.util.Base64.decode(shadowOf(((zenralio.shared.fyi.WebViewDialog)
                ShadowDialog.getLatestDialog()).webView).getLastLoadData().data, android.util.Base64.DEFAULT));
        assertTrue(html, html.contains("Notification N1"));

        // the notification centre shown again once the session has ended asks the user to log in
        SessionManager.instance().logout();
        // Recreating with no session makes the screen show the log-in toast.
        activity.recreate();
        assertTrue(waitFor(() -> "Please log in to see your notifications.".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
    }

    /** Taps the notification centre's tab at the index (FYI, bulletins, push messages). */
    static void tapTab(Activity activity, int index) throws InterruptedException {
        // Clicks the tab and waits for the selection to move; the wait's result is not asserted,
        // so a tab that never gets selected does not fail here.
        com.google.android.material.tabs.TabLayout tabs = activity.findViewById(R.id.tabs);
        tabs.getTabAt(index).view.performClick();
        waitFor(() -> tabs.getSelectedTabPosition() == index);
    }

    /**
     * Depth-first search for a shown TextView whose text equals the given one; hidden views never
     * match, and only ViewGroups are descended into.
     */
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

    /** The push message the server sent after the login is listed on the push tab. */
    @Test
    public void pushTabListsReceivedPushMessages() throws Exception {
        Activity activity = openFromMenu();
        // Index 2 is the push messages tab.
        tapTab(activity, 2);
        assertTrue(waitFor(() -> activity.findViewById(R.id.tws_push_list_view) != null
                && showsText(activity.findViewById(R.id.tws_push_list_view), "Market closes early")));
    }

    /** The bulletins tab pages through the server's bulletins and marks the one shown read. */
    @Test
    public void bulletinsTabPagesThroughBulletins() throws Exception {
        Activity activity = openFromMenu();
        // The handler is taken once so its unread count can be checked after paging.
        zenralio.shared.bulletin.BulletinsMessageHandler handler = zenralio.shared.bulletin.BulletinsMessageHandler.instance();
        tapTab(activity, 1);
        assertTrue(waitFor(() -> activity.findViewById(R.id.next_button) != null
                && activity.findViewById(R.id.next_button).isShown()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bulletin_web_view).getVisibility());
        TextView title = activity.findViewById(R.id.bulletin_count_index);
        // The first page of two bulletins is shown on opening the tab.
        assertEquals("Bulletin 1 of 2", title.getText().toString());
        activity.findViewById(R.id.next_button).performClick();
        assertTrue(waitFor(() -> "Bulletin 2 of 2".contentEquals(title.getText())));
        // On the second page the previous button is shown.
        assertTrue(activity.findViewById(R.id.prev_button).isShown());
        activity.findViewById(R.id.prev_button).performClick();
        assertTrue(waitFor(() -> "Bulletin 1 of 2".contentEquals(title.getText())));
        // Runs main-looper tasks due within the next 600 ms, so delayed work after paging gets to
        // run.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
        // Fewer than 2 unread means at least one of the two bulletins was marked read.
        assertTrue(waitFor(() -> handler.unreadBulletins() < 2));
    }
}
