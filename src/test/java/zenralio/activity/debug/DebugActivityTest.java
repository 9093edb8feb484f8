/*
 * Drives the debug console the way the page menu does: showPrivateHotKeys on a host activity
 * queues an intent, and that intent is built into the console. The first test reads the tab
 * titles, moves the pager to the tab titled by the authenticator-errors string and clicks its
 * alert button, expecting the error catalogue to start. The second logs in as the demo user
 * against the local trading server, selects the Ping tab and types an interval of 1. It then waits
 * until the stats report a processed message before stopping. The teardown logs out, so the second
 * test's session does not reach later tests.
 */
package zenralio.activity.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import zenralio.activity.base.ActivityActions;
import zenralio.activity.debug.lorvavia.LorvaViaErrorsActivity;
import zenralio.app.R;

/**
 * The page menu's debug item opens the debug console; its tabs hold the debug pages, and the
 * authenticator alert tab's button opens the authenticator error catalogue.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugActivityTest {

    @Test
    public void debugItemOpensTheConsoleWhoseAlertTabOpensTheErrorCatalogue() {
        // No login is needed for this test: the host is a bare activity, and only the intent it is
        // asked to start is used.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // as the page menu's "invoke debug key" item does (PageConfigDialog.openPrivateHotKeys)
        ActivityActions.showPrivateHotKeys(host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(DebugActivity.class.getName(), intent.getComponent().getClassName());

        // visible() attaches the window, so the tabs and the pager are laid out and can be
        // clicked.
        DebugActivity debug = Robolectric.buildActivity(DebugActivity.class, intent).setup().visible().get();
        TabLayout tabs = debug.findViewById(R.id.tabLayout);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        assertTrue(titles.contains("Ping"));
        assertTrue(titles.contains("App Counters"));
        assertTrue(titles.contains("Histograms Slider"));
        // The Ping fragment's toString is expected to equal its tab title.
        assertEquals(debug.debugPingFragment().toString(), "Ping");

        // The tab is found by its string resource and not by a fixed index; indexOf gives -1 if no
        // tab has that title, which the next check rejects.
        int alertTab = titles.indexOf(debug.getString(R.string.IB_KEY_ERRORS_TITLE));
        assertTrue(alertTab >= 0);
        ViewPager2 pager = debug.findViewById(R.id.viewPager);
        // With smoothScroll false the pager switches at once, and idling lets it create and attach
        // the tab's fragment before the button is looked up.
        pager.setCurrentItem(alertTab, false);
        shadowOf(Looper.getMainLooper()).idle();
        View positive = debug.findViewById(R.id.lorvavia_alert_positive);
        positive.performClick();
        Intent next = shadowOf(debug).getNextStartedActivity();
        assertEquals(LorvaViaErrorsActivity.class.getName(), next.getComponent().getClassName());
    }

    /** Behind the gate (the page menu's private hotkeys item): the Ping tab pings the stand-in and counts its answers. */
    @Test
    public void pingTabCountsTheServersAnswers() throws Exception {
        zenralio.activity.login.LoginTestSupport.startServer();
        AppCompatActivity main = Robolectric.buildActivity(zenralio.activity.main.RootContainerActivity.class,
                zenralio.activity.login.LoginTestSupport.logInAsDemo()).setup().get();
        // The logged-in main screen is the host here, so the console's pings go over the live
        // session.
        ActivityActions.showPrivateHotKeys(main);
        DebugActivity debug = Robolectric.buildActivity(DebugActivity.class, shadowOf(main).getNextStartedActivity()).setup().visible().get();
        TabLayout tabs = debug.findViewById(R.id.tabLayout);
        // Clicking the tab's view selects it as a user would; the loop has no break, so every tab
        // titled Ping gets a click.
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if ("Ping".contentEquals(tabs.getTabAt(i).getText())) {
                tabs.getTabAt(i).view.performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        ((android.widget.EditText) debug.findViewById(R.id.ping_interval_text)).setText("1");
        debug.findViewById(R.id.start).performClick();
        android.widget.TextView stats = debug.findViewById(R.id.stats_data);
        // waitFor polls until the first answer is counted; the stats text opens with the processed
        // count.
        assertTrue(zenralio.activity.login.LoginTestSupport.waitFor(() -> String.valueOf(stats.getText()).startsWith("Msg processed: 1")));
        debug.findViewById(R.id.stop).performClick();
        // The status changes at once on Stop, without idling the looper.
        assertEquals("Stopped", ((android.widget.TextView) debug.findViewById(R.id.status)).getText().toString());
    }

    @org.junit.After
    public void tearDown() {
        app.bridge.SessionManager.instance().logout();
    }
}
