/*
 * Runs the explore web page end to end under Robolectric. After a demo login, the EXPLORE row of
 * the navigation menu supplies the intent that starts the activity, and the page's subscription
 * must be the industry kind. Two page messages are then fed to that subscription. The main looper
 * is polled until the web view's last evaluated JavaScript carries the get_top_esg answer. The
 * servers are started before each test, and the session is logged out after it so a login does not
 * carry over.
 */
package app.explore.subscription;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.bridge.SessionManager;
import ssoserver.RestWebAppSsoParamsMgr;
import stubs.server.WebAppPages;
import zenralio.activity.login.LoginTestSupport;
import zenralio.activity.navmenu.NavMenuDrawerAdapter;
import zenralio.activity.navmenu.SectionRow;
import zenralio.app.R;
import zenralio.impact.explore.ExploreContainerFragment;
import zenralio.impact.explore.ExploreWebAppActivity;

/**
 * The explore page's top ESG list of an industry: the page's "get_top_esg" action (with the
 * industry) goes to the server as an industry data request, and its answer - the industry's stocks,
 * best score first - comes back to the page under the same action.
 */
@RunWith(RobolectricTestRunner.class)
public class ExploreIndustrySubscriptionTest {

    @Before
    public void setUp() throws Exception {
        LoginTestSupport.startServer();
        WebAppPages.startDefault();
    }

    @After
    public void tearDown() {
        SessionManager.instance().logout();
    }

    @Test
    public void topEsgOfAnIndustryReachesThePage() throws Exception {
        LoginTestSupport.logInAsDemo();
        // Sets where SSO parameters come from, here the logged-in session's request method, before
        // the activity is built.
        RestWebAppSsoParamsMgr.setSource(SessionManager.INSTANCE::requestSsoParams);

        Intent intent = null;
        // The loop keeps the intent of the last row tagged EXPLORE, and rows with other tags leave
        // it unchanged, so a null after the loop means the menu had no explore row.
        for (SectionRow row : NavMenuDrawerAdapter.loadItems(ApplicationProvider.getApplicationContext())) {
            intent = "EXPLORE".equals(row.getTag()) ? row.getIntent() : intent;
        }
        assertNotNull(intent);
        final ExploreWebAppActivity activity = Robolectric.buildActivity(ExploreWebAppActivity.class, intent).setup().get();
        final ExploreContainerFragment.ExploreWebAppFragment page = activity.fragment().childWebAppFragment();
        assertTrue(page.subscription() instanceof ExploreIndustrySubscription);
        final ExploreIndustrySubscription subscription = (ExploreIndustrySubscription) page.subscription();
        // Each poll idles the main looper so posted work runs; the page counts as loaded once its
        // web view exists and has loaded a URL, and messages are sent only after that.
        assertTrue(LoginTestSupport.waitFor(() -> {
            ShadowLooper.idleMainLooper();
            return page.webView() != null && shadowOf(page.webView()).getLastLoadedUrl() != null;
        }));

        // The ready action goes first, then the request carrying the industry key; the answer is
        // looked for in the JavaScript evaluated afterwards.
        subscription.onMessageFromWebApp("{\"action\":\"ready\"}");
        subscription.onMessageFromWebApp("{\"action\":\"get_top_esg\",\"data\":{\"industry\":\"industry:Tech\"}}");
        final WebView webView = page.webView();
        // Passes only when the last evaluated script names the action, lists MSFT before AAPL and
        // leaves TSLA out; if a later script for another message replaces it, polling goes on
        // until the wait gives up.
        assertTrue(LoginTestSupport.waitFor(() -> {
            ShadowLooper.idleMainLooper();
            final String js = shadowOf(webView).getLastEvaluatedJavascript();
            return js != null && js.contains("get_top_esg") && js.contains("MSFT") && js.indexOf("MSFT") < js.indexOf("AAPL") && !js.contains("TSLA");
        }));
    }
}
