/*
 * Builds NavMenuBlankActivity and checks where it routes. When logged in, it starts
 * RootContainerActivity for the screen saved as last active: a saved AccountActivity maps to the
 * PortfolioContainerFragment opened in the root. Its trouble area is hidden at first and shown
 * after 1000 ms. Without a login it starts LoginActivity. tearDown logs out and resets the
 * per-user storage, so the saved screen does not carry into other tests.
 */
package zenralio.activity.navmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.bridge.SessionManager;
import zenralio.activity.account.AccountActivity;
import zenralio.activity.login.LoginActivity;
import zenralio.activity.login.LoginTestSupport;
import zenralio.activity.main.RootContainerActivity;
import zenralio.activity.portfolio.PortfolioContainerFragment;
import zenralio.app.R;
import zenralio.shared.persistent.UserPersistentStorage;

/** The blank landing screen starts the screen the user left last, or logs out without a login. */
@RunWith(RobolectricTestRunner.class)
public class NavMenuBlankActivityTest {

    @After
    public void tearDown() {
        SessionManager.instance().logout();
        UserPersistentStorage.resetInstance();
    }

    @Test
    public void restoresTheLastScreenAndShowsTheTroubleAreaAfterASecond() throws Exception {
        LoginTestSupport.startServer();
        LoginTestSupport.logInAsDemo();
        // Clears the intents that login queued, so the next started activity read later is the
        // blank screen's own.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // saved by the former stand-alone account screen: it now opens as the portfolio page in the root
        UserPersistentStorage.init("demo", RuntimeEnvironment.getApplication());
        // The last active screen is saved in the demo user's storage, which the blank screen reads
        // when it routes.
        UserPersistentStorage.instance().setLastActiveActivity(AccountActivity.class);

        final NavMenuBlankActivity blank = Robolectric.buildActivity(NavMenuBlankActivity.class).setup().get();
        final Intent next = shadowOf(blank).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(RootContainerActivity.class.getName(), next.getComponent().getClassName());
        // A saved AccountActivity is routed as a root fragment, with the open_in_root flag set,
        // not as its own activity.
        assertEquals(PortfolioContainerFragment.class, next.getSerializableExtra("zenralio.root.fragment"));
        assertTrue(next.getBooleanExtra("open_in_root", false));

        final View trouble = blank.findViewById(R.id.trouble_report_container);
        assertEquals(View.GONE, trouble.getVisibility());
        // Advancing the clock by 1000 ms runs the delayed work that shows the trouble area.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(View.VISIBLE, trouble.getVisibility());
    }

    @Test
    public void withoutALoginItLogsOutInsteadOfRouting() throws Exception {
        LoginTestSupport.startServer();
        // The session manager gets a context but no login, so the blank screen finds no logged-in
        // user.
        SessionManager.setContext(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        Robolectric.buildActivity(NavMenuBlankActivity.class).setup();
        // Idling runs the logout that the blank screen posted before the started intent is read
        // from the application's shadow.
        shadowOf(Looper.getMainLooper()).idle();
        final Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
