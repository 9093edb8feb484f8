/*
 * Robolectric tests of the options wizard screen. One reaches it by tapping the trade launchpad's
 * Option wizard tool. The other builds its intent through the options navigator for an underlying
 * and checks the loaded URL, the subscription's request JSON, and how server messages are handled.
 * login starts the trading and page servers, makes the session manager the SSO params source and
 * logs in as demo. It must run before launchpadToolIntent, which reads the main-screen intent the
 * login started; loadedUrl polls until the wizard fragment's WebView has loaded a URL.
 */
package zenralio.impact.options.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.android.ServiceLocator;
import app.bridge.SessionManager;
import app.tortarex.TortaRexSubscription;
import ssoserver.RestWebAppSsoParamsMgr;
import stubs.server.WebAppPages;
import zenralio.activity.login.LoginTestSupport;
import zenralio.activity.main.RootContainerActivity;
import zenralio.activity.quotes.QuotesFragmentTest;
import zenralio.app.R;
import zenralio.shared.options.OptionsWizardParams;

/**
 * The trade launchpad's "Option wizard" tool opens the options wizard, which loads its page
 * (the OPTION_WIZARD link of the stand-in, "#/" route) signed in; opened for an underlying, the
 * page's URL and the app's request to the page carry its option type and symbol.
 */
@RunWith(RobolectricTestRunner.class)
public class ImpactOptionsWizardWebAppActivityTest {

    @After
    public void tearDown() {
        SessionManager.instance().logout();
    }

    @Test
    public void theLaunchpadToolOpensTheWizardPage() throws Exception {
        final WebAppPages pages = login();
        final Intent intent = launchpadToolIntent("Option wizard");
        assertEquals(ImpactOptionsWizardWebAppActivity.class.getName(), intent.getComponent().getClassName());

        final String url = loadedUrl(Robolectric.buildActivity(ImpactOptionsWizardWebAppActivity.class, intent).setup().get());
        // The page is loaded on its #/ route with the SSO token as a query parameter, so only the
        // part up to sso_token= is fixed.
        assertTrue(url, url.startsWith(pages.pageUrl("OPTION_WIZARD") + "#/?sso_token="));
    }

    @Test
    public void anUnderlyingGoesIntoTheUrlAndTheRequestAndServerDataReachesThePage() throws Exception {
        final WebAppPages pages = login();
        // The last two constructor values, OPT and AAPL, are the ones expected below as legSecType
        // and symbol in the URL and as STY and SMB in the request.
        final Intent intent = ServiceLocator.getOptionsNavigator().createSettingsIntent(RuntimeEnvironment.getApplication(),
                new OptionsWizardParams("265598", "OPT", "AAPL"));
        final ImpactOptionsWizardWebAppActivity activity =
                Robolectric.buildActivity(ImpactOptionsWizardWebAppActivity.class, intent).setup().get();

        final String url = loadedUrl(activity);
        assertTrue(url, url.startsWith(pages.pageUrl("OPTION_WIZARD") + "#/?sso_token="));
        // The underlying's type and symbol come after the token, in this order, at the very end of
        // the URL.
        assertTrue(url, url.endsWith("&legSecType=OPT&symbol=AAPL"));

        final TortaRexSubscription subscription = activity.fragment().subscription();
        final JSONObject request = subscription.createRequest().toJson();
        // The request's T names the wizard, and its P.OW object carries the type as STY and the
        // symbol as SMB.
        assertEquals("option_wizard", request.getString("T"));
        assertEquals("{\"STY\":\"OPT\",\"SMB\":\"AAPL\"}", request.getJSONObject("P").getJSONObject("OW").toString());

        // the server's data: a prompt is shown to the user, anything else goes to the page as its "P"
        assertNull(subscription.processMessage(new JSONObject("{\"T\":\"OW\",\"P\":{\"action\":\"prompt\",\"data\":{\"text\":\"Pick an expiry\"}}}")));
        // The expected string is the inner P object alone, without the outer T, compared as exact
        // text.
        assertEquals("{\"action\":\"strategies\",\"n\":3}",
                subscription.processMessage(new JSONObject("{\"T\":\"OW\",\"P\":{\"action\":\"strategies\",\"n\":3}}")));
    }

    /** From the main screen the login opened: the trade launchpad, then a tap on its tool of that label; answers the intent it starts. */
    public static Intent launchpadToolIntent(String label) throws Exception {
        // Builds the main screen from the intent the login left queued, so login must have run and
        // nothing else may have taken that intent first.
        final RootContainerActivity main = Robolectric.buildActivity(RootContainerActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // Opening market data from the main screen queues another RootContainerActivity intent,
        // the launchpad, which is built next from the queue.
        ServiceLocator.getMarketData().open(main);
        final RootContainerActivity pad = Robolectric.buildActivity(RootContainerActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // The toolbox grid appears after asynchronous setup, so waitFor repeats the lookup until
        // it exists.
        assertTrue(LoginTestSupport.waitFor(() -> pad.findViewById(R.id.toolbox_grid_layout) != null));

        final ViewGroup toolbox = pad.findViewById(R.id.toolbox_grid_layout);
        View found = null;
        for (int i = 0; i < toolbox.getChildCount(); i++) {
            final View tool = toolbox.getChildAt(i);
            // A tool matches when its joined texts start with the label. The last matching tool is
            // kept, and no match fails the assertion below.
            found = QuotesFragmentTest.texts(tool, new StringBuilder()).toString().startsWith(label) ? tool : found;
        }
        assertNotNull(found);
        found.performClick();
        // Returns the tap's started intent without building it, so the caller can check its
        // component before starting the activity.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    public static WebAppPages login() throws Exception {
        LoginTestSupport.startServer();
        final WebAppPages pages = WebAppPages.startDefault();
        // Clears stored SSO params and makes the session manager their source, so the wizard's
        // signed-in URL takes its token from this login.
        RestWebAppSsoParamsMgr.clear();
        RestWebAppSsoParamsMgr.setSource(SessionManager.instance()::requestSsoParams);
        LoginTestSupport.logInAsDemo();
        return pages;
    }

    private static String loadedUrl(ImpactOptionsWizardWebAppActivity activity) throws InterruptedException {
        final String[] url = new String[1];
        assertTrue(LoginTestSupport.waitFor(() -> {
            final ImpactOptionsWizardWebAppFragment fragment = activity.fragment();
            // The wait ends once the fragment and its WebView exist and a URL has been loaded; the
            // one-element array carries that URL out of the lambda.
            url[0] = fragment == null || fragment.webView() == null ? null : shadowOf(fragment.webView()).getLastLoadedUrl();
            return url[0] != null;
        }));
        return url[0];
    }
}
