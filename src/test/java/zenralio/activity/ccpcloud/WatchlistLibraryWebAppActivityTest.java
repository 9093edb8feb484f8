/*
 * Drives the watchlist menu's library entry end to end under Robolectric. It starts the servers
 * and logs in as the demo user, opens the root activity on the quotes fragment, runs the menu item
 * whose tracking id is BrowseLists, then builds the library activity from the started intent and
 * checks the URL its web view loads. It then feeds the page's result message to the fragment's
 * subscription and checks that a quotes activity starts with the chosen list's title and
 * contracts. The session manager is shared across tests, so tearDown logs out after each run.
 */
package zenralio.activity.ccpcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.bridge.SessionManager;
import ssoserver.RestWebAppSsoParamsMgr;
import stubs.server.WebAppPages;
import zenralio.activity.login.LoginTestSupport;
import zenralio.activity.main.RootContainerActivity;
import zenralio.activity.quotes.QuotesFragment;
import zenralio.shared.activity.configmenu.PageConfigContext;

/**
 * The watchlist menu's "Manage watchlists" opens the cloud watchlist library web app: its page
 * (the WATCHLIST_LIBRARY link of the stand-in web-app server) loads with the session's SSO token.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchlistLibraryWebAppActivityTest {

    @After
    public void tearDown() {
        // Logging out resets the shared session singleton, so the next test starts without this
        // test's login.
        SessionManager.instance().logout();
    }

    @Test
    public void manageWatchlistsOpensTheLibraryPage() throws Exception {
        LoginTestSupport.startServer();
        final WebAppPages pages = WebAppPages.startDefault();
        final Intent mainIntent = LoginTestSupport.logInAsDemo().putExtra("zenralio.root.fragment", QuotesFragment.class);
        // the session is the app's source of SSO parameters (a web-app test before may have replaced it)
        RestWebAppSsoParamsMgr.clear();
        RestWebAppSsoParamsMgr.setSource(SessionManager.instance()::requestSsoParams);
        final RootContainerActivity main = Robolectric.buildActivity(RootContainerActivity.class, mainIntent).setup().get();
        // waitFor polls until the condition holds or gives up, and its boolean is asserted, so a
        // fragment that never becomes a QuotesFragment fails here rather than at the cast below.
        assertTrue(LoginTestSupport.waitFor(() -> main.fragment() instanceof QuotesFragment));

        PageConfigContext manage = null;
        for (PageConfigContext item : ((QuotesFragment) main.fragment()).configItemsList()) {
            // The loop keeps the last item whose tracking id matches; with no match manage stays
            // null and the next assertion fails.
            manage = "BrowseLists".equals(item.getEventTrackingId()) ? item : manage;
        }
        assertNotNull(manage);
        manage.run();
        // Robolectric records started activities instead of launching them, so the library
        // activity has to be built from this intent by hand.
        final Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(WatchlistLibraryWebAppActivity.class.getName(), started.getComponent().getClassName());

        final WatchlistLibraryWebAppActivity library = Robolectric.buildActivity(WatchlistLibraryWebAppActivity.class, started).setup().get();
        final String[] url = new String[1];
        // The one-element array lets the lambda hand out the URL it read; the wait ends once the
        // web view exists and has loaded something.
        assertTrue(LoginTestSupport.waitFor(() -> library.fragment().webView() != null
                && (url[0] = shadowOf(library.fragment().webView()).getLastLoadedUrl()) != null));
        assertTrue(url[0], url[0].startsWith(pages.pageUrl("WATCHLIST_LIBRARY")) && url[0].contains("sso_token="));

        // the list the user chooses on the page comes back as its result and opens as a quotes page
        library.fragment().getOrCreateSubscription().onMessageFromWebApp("{\"action\":\"result\",\"data\":{\"id\":\"wl-1\","
                + "\"title\":\"Tech\",\"conids\":[\"265598@NASDAQ\",\"272093@NASDAQ\"]}}");
        // Idling the main looper runs the work the message posted, which is what starts the quotes
        // activity read next.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        final Intent shown = shadowOf(library).getNextStartedActivity();
        assertEquals(zenralio.activity.quotes.QuotesFromScannerActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals("Tech", shown.getStringExtra("zenralio.quotes.pageName"));
        assertEquals(2, shown.getParcelableArrayExtra("zenralio.quotes.contracts").length);
    }
}
