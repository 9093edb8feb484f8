/*
 * Drives the whole path from the main screen to the forecast markets web page. The impact login
 * starts RootContainerActivity, and its trade launchpad button starts a second
 * RootContainerActivity that holds the launchpad fragment. The "Event trader" tool in that
 * fragment's toolbox grid then starts ForecastMarketsWebAppActivity, whose web view must load the
 * FORECAST_MARKETS page with the SSO token. After each click the test reads the next started
 * intent from the application shadow and builds that activity by hand. Tear-down stops the web app
 * support and logs out, so the session does not carry into other tests.
 */
package zenralio.activity.melneno.restapiwebapp.forecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.bridge.SessionManager;
import stubs.server.WebAppPages;
import utils.FeaturesHelper;
import zenralio.activity.login.LoginTestSupport;
import zenralio.activity.main.RootContainerActivity;
import zenralio.activity.melneno.restapiwebapp.WebAppTestSupport;
import zenralio.activity.quotes.QuotesFragmentTest;
import zenralio.activity.tradelaunchpad.TwsTradeLaunchpadFragment;
import zenralio.app.R;

/**
 * With the event trader on, the trade launchpad's "Event trader" tool opens the forecast markets screen, which
 * loads the FORECAST_MARKETS link of the stand-in server at its "mobile-markets" page, signed in.
 */
@RunWith(RobolectricTestRunner.class)
public class ForecastMarketsWebAppActivityTest {
    @After
    public void tearDown() {
        WebAppTestSupport.stop();
        SessionManager.instance().logout();
    }

    @Test
    public void theEventTraderToolOpensTheMarketsPage() throws Exception {
        LoginTestSupport.startServer();
        // The token passed here is the one the final assertion expects to find as sso_token in the
        // loaded URL.
        final WebAppPages pages = WebAppTestSupport.start("token-6");
        // the impact user's features turn the event trader on; its main screen has the Trade button
        final RootContainerActivity main = Robolectric.buildActivity(RootContainerActivity.class,
                LoginTestSupport.logInAsImpact()).setup().get();
        // Login sets the features asynchronously, so the test waits for the event trader flag
        // before clicking; otherwise the launchpad would not be expected to offer the tool.
        assertTrue(LoginTestSupport.waitFor(() -> FeaturesHelper.instance().isEventTraderEnabled()));
        main.findViewById(R.id.trade_launchpad_fab).performClick();
        final RootContainerActivity pad = Robolectric.buildActivity(RootContainerActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        assertTrue(LoginTestSupport.waitFor(() -> pad.fragment() instanceof TwsTradeLaunchpadFragment));
        final ViewGroup toolbox = pad.findViewById(R.id.toolbox_grid_layout);
        View tool = null;
        // Each tool cell's texts are flattened by QuotesFragmentTest.texts into one string, and a
        // cell matches when that string begins with the label followed by the separator. The loop
        // does not stop early, so if several cells match, the last one wins.
        for (int i = 0; i < toolbox.getChildCount(); i++) {
            if (QuotesFragmentTest.texts(toolbox.getChildAt(i), new StringBuilder()).toString().startsWith("Event trader|")) {
                tool = toolbox.getChildAt(i);
            }
        }
        assertNotNull("no event trader tool", tool);
        tool.performClick();
        final Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ForecastMarketsWebAppActivity.class.getName(), intent.getComponent().getClassName());

        ForecastMarketsWebAppActivity activity = Robolectric.buildActivity(ForecastMarketsWebAppActivity.class, intent).setup().get();
        String url = null;
        // Polls up to 1500 times at 20 ms, about 30 seconds. Each pass sleeps so background work
        // can run and idles the main looper to run its posted tasks. The web view may still be
        // null until the fragment has built it.
        for (int i = 0; i < 1500 && url == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            url = activity.fragment().webView() == null ? null : shadowOf(activity.fragment().webView()).getLastLoadedUrl();
        }
        assertNotNull(url);
        assertTrue(url, url.startsWith(pages.pageUrl("FORECAST_MARKETS") + "/mobile-markets?"));
        assertTrue(url, url.contains("sso_token=token-6"));
    }
}
