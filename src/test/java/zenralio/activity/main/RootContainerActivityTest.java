/*
 * Robolectric tests drive RootContainerActivity through login, tab switching, recreation and the
 * survey sheet. The login returns an Intent that carries the root fragment's Class under
 * "zenralio.root.fragment", and each test builds the activity from such an intent and checks which
 * fragment it shows. Choosing a bottom tab starts a new RootContainerActivity instead of swapping
 * the page in place. Logging out and in again yields an intent that names the last tab's fragment.
 * Every test runs with the WebAppPages server started in setUp, and tearDown logs the session out
 * and clears the ServiceLocator services, so neither carries into the next test.
 */
package zenralio.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import app.android.ServiceLocator;
import app.bridge.PlatformBridge;
import app.bridge.SessionManager;
import app.resources.AndroidResources;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import stubs.server.WebAppPages;

import zenralio.activity.homepage.HomepageFragment;
import zenralio.activity.login.LoginTestSupport;
import zenralio.activity.portfolio.PortfolioContainerFragment;
import zenralio.activity.quotes.QuotesFragment;
import zenralio.app.R;
import zenralio.shared.persistent.PersistentSettings;

/**
 * The login opens the main container on the root page the user left last (after a restart too); the
 * container shows the root page its intent names and the root tabs, and a recreated container keeps the page.
 */
@RunWith(RobolectricTestRunner.class)
public class RootContainerActivityTest {
    /**
     * The pages server for the current test; its requests list records each path asked of it,
     * which the homepage test polls.
     */
    private WebAppPages m_pages;

    @Before
    public void setUp() throws Exception {
        m_pages = WebAppPages.startDefault();
    }

    @After
    public void tearDown() {
        // Both the login-based tests and the direct-intent test leave global state behind, so it
        // is reset here whatever a test did.
        SessionManager.instance().logout();
        ServiceLocator.setServices(null);
    }

    /** The portfolio tab opens the portfolio page; after a restart the login lands on it again. */
    @Test
    public void theLastPageComesBackAfterARestart() throws Exception {
        LoginTestSupport.startServer();
        Intent next = LoginTestSupport.logInAsDemo();
        assertEquals(RootContainerActivity.class.getName(), next.getComponent().getClassName());
        // On this first login the extra names QuotesFragment; after the tab switch further down,
        // the same extra names PortfolioContainerFragment instead.
        assertEquals(QuotesFragment.class, next.getSerializableExtra("zenralio.root.fragment"));
        final RootContainerActivity main = Robolectric.buildActivity(RootContainerActivity.class, next).setup().get();
        // The check goes through LoginTestSupport.waitFor and its result is asserted, rather than
        // testing the fragment once right after setup.
        assertTrue(LoginTestSupport.waitFor(() -> main.fragment() instanceof QuotesFragment));

        final BottomNavigationView tabs = main.findViewById(R.id.bottomNavigation);
        // If titles repeat, the last matching tab wins; if none is titled "Portfolio",
        // portfolioTab stays null and the selection below throws NullPointerException.
        MenuItem portfolioTab = null;
        for (int i = 0; i < tabs.getMenu().size(); i++) {
            if ("Portfolio".contentEquals(tabs.getMenu().getItem(i).getTitle())) {
                portfolioTab = tabs.getMenu().getItem(i);
            }
        }
        tabs.setSelectedItemId(portfolioTab.getItemId());
        // Running the main looper's queued work lets the tab selection act before the started
        // intents are read.
        shadowOf(Looper.getMainLooper()).idle();
        // Started intents without a component are skipped; the loop stops at the first one that
        // names a class, or at null when none is left.
        do {  // (the main screen asked for the notification permission first)
            next = shadowOf(main).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        assertEquals(RootContainerActivity.class.getName(), next.getComponent().getClassName());
        final RootContainerActivity portfolio = Robolectric.buildActivity(RootContainerActivity.class, next).setup().get();
        assertTrue(LoginTestSupport.waitFor(() -> portfolio.fragment() instanceof PortfolioContainerFragment));
        // Idling again lets the portfolio container's queued main-thread work finish before the
        // session is logged out.
        shadowOf(Looper.getMainLooper()).idle();

        // the app is closed and started again: the login opens the page the user left
        SessionManager.instance().logout();
        next = LoginTestSupport.logInAsDemo();
        assertEquals(RootContainerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(PortfolioContainerFragment.class, next.getSerializableExtra("zenralio.root.fragment"));
        final RootContainerActivity restarted = Robolectric.buildActivity(RootContainerActivity.class, next).setup().get();
        assertTrue(LoginTestSupport.waitFor(() -> restarted.fragment() instanceof PortfolioContainerFragment));
    }

    /**
     * With a plain Application the app's own application class is not created, so the test
     * installs the services, resources and settings itself below.
     */
    @Test
    @Config(application = android.app.Application.class)
    public void showsTheHomepageNamedByTheIntentAndKeepsItOnRecreate() throws Exception {
        ServiceLocator.setServices(new PlatformBridge());
        AndroidResources.initialize(RuntimeEnvironment.getApplication());
        PersistentSettings.init(RuntimeEnvironment.getApplication());
        // No login here: the intent names HomepageFragment directly.
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), RootContainerActivity.class)
                .putExtra("zenralio.root.fragment", HomepageFragment.class);
        final ActivityController<RootContainerActivity> controller =
                Robolectric.buildActivity(RootContainerActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(controller.get().fragment() instanceof HomepageFragment);
        // The root tabs are shown in the bottom navigation.
        final BottomNavigationView bottomNavigation = controller.get().findViewById(R.id.bottomNavigation);
        assertNotNull(bottomNavigation);
        assertTrue(bottomNavigation.getMenu().size() > 0);
        // The container asks for its own links too (PRIMARY_LINK); the homepage asks for HOMEPAGE.
        for (int i = 0; i < 300 && !m_pages.requests.contains("/links?type=HOMEPAGE"); i++) {
            Thread.sleep(20);
        }
        assertTrue(m_pages.requests.contains("/links?type=HOMEPAGE"));

        // recreate() destroys and rebuilds the activity, so controller.get() now returns the new
        // instance, whose fragment must again be a HomepageFragment.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(controller.get().fragment());
        assertTrue(controller.get().fragment() instanceof HomepageFragment);
    }

    /** The main screen offers the customer-effort survey (once a run); a chosen score is submitted. */
    @Test
    public void theMainScreenOffersTheSurvey() throws Exception {
        // The survey shows at most once per run, so the helper's private flag is reset by
        // reflection in case an earlier test already showed it.
        org.robolectric.util.ReflectionHelpers.setField(app.sso.CqeSheetHelper.INSTANCE, "m_shown", false);
        LoginTestSupport.startServer();
        RootContainerActivity main = Robolectric.buildActivity(RootContainerActivity.class, LoginTestSupport.logInAsDemo()).setup().get();
        assertTrue(LoginTestSupport.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(app.sso.CqeSheetHelper.TAG) != null));
        zenralio.impact.customereffortscore.ImpactCustomerEffortScoreBottomSheet sheet = (zenralio.impact.customereffortscore.ImpactCustomerEffortScoreBottomSheet)
                main.getSupportFragmentManager().findFragmentByTag(app.sso.CqeSheetHelper.TAG);
        android.widget.RadioGroup scores = sheet.getView().findViewById(R.id.ces_score_group);
        // The second radio child (index 1) yields a submitted score of 2.
        scores.getChildAt(1).performClick();
        sheet.getView().findViewById(R.id.ces_submit_button).performClick();
        assertEquals(2, sheet.score());
        assertTrue(sheet.isSubmitted());
    }
}
