/*
 * Checks that two tabs of the orders and trades screen load their portal pages signed in. Before
 * each test, the local web pages start and the shared subscriptions are cleared. The SSO parameter
 * source is replaced by one that answers at once with the pages' base URL, token-9 and the demo
 * user. After each test the source is removed and the held parameters are cleared. Each test polls
 * the shown tab's web page until its WebView has loaded a URL, then checks the URL's page path and
 * token.
 */
package zenralio.activity.liveorders;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ssoserver.RestWebAppSsoParamsMgr;
import stubs.server.WebAppPages;
import zenralio.activity.melneno.restapiwebapp.am.Gen2WebViewFragment;
import zenralio.app.R;
import zenralio.shared.orderstrades.OrdersTradesIntentBuilder;
import zenralio.shared.orderstrades.OrdersTradesPageType;
import zenralio.shared.recurringinvestment.RecurringInvestmentManager;

/**
 * The transactions tab of the orders and trades screen signs in and shows the portal's
 * transactions page (the stand-in server's pages). The app's route to a recurring plan (trade
 * details, order ticket, post-trade) opens the screen's recurring investments tab with the portal's page.
 */
@RunWith(RobolectricTestRunner.class)
public class TransactionsTabTest {
    private WebAppPages m_pages;

    @Before
    public void setUp() throws Exception {
        m_pages = WebAppPages.startDefault();
        // Empties the shared subscription map left by earlier tests before the screen is built.
        app.bridge.SubscriptionManager.subscriptions.clear();
        // The source answers every request type by calling onParams right away with the same base
        // URL, token and user, so the loaded URL must contain token-9.
        RestWebAppSsoParamsMgr.setSource(type -> RestWebAppSsoParamsMgr.onParams(
                new RestWebAppSsoParamsMgr.SsoParamsHolder(type, m_pages.baseUrl(), "token-9", "demo")));
    }

    @After
    public void tearDown() {
        RestWebAppSsoParamsMgr.setSource(null);
        RestWebAppSsoParamsMgr.clear();
    }

    @Test
    public void theTransactionsTabLoadsTheTransactionsPageSignedIn() throws Exception {
        OrdersTradesActivity activity = Robolectric.buildActivity(OrdersTradesActivity.class,
                new OrdersTradesIntentBuilder(OrdersTradesPageType.TRANSACTIONS).toIntent(RuntimeEnvironment.getApplication()))
                .setup().get();

        String url = null;
        // Polls up to 1500 times with a 20 ms sleep, about 30 seconds in all. Each round idles the
        // main looper so posted page work runs, and the loop stops as soon as a URL appears.
        for (int i = 0; i < 1500 && url == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            Gen2WebViewFragment page = page(activity);
            url = page == null || page.webView() == null ? null : shadowOf(page.webView()).getLastLoadedUrl();
        }
        assertNotNull(url);
        assertTrue(url, url.contains("/sso/TRANSACTIONS"));
        assertTrue(url, url.contains("token-9"));
    }

    @Test
    public void theRecurringRouteOpensTheRecurringTabWithThePortalsPage() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Opening a recurring plan for 12 and AAPL from a plain host starts the orders and trades
        // screen. That started intent builds the screen, whose tab page sits under the tag
        // RECURRING_INVESTMENT_WEBAPP.
        RecurringInvestmentManager.openRecurringInvestment(host, 12, "AAPL");
        Intent started = shadowOf(host).getNextStartedActivity();
        OrdersTradesActivity activity = Robolectric.buildActivity(OrdersTradesActivity.class, started).setup().get();

        String url = null;
        for (int i = 0; i < 1500 && url == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            Gen2WebViewFragment page = page(activity, "RECURRING_INVESTMENT_WEBAPP");
            url = page == null || page.webView() == null ? null : shadowOf(page.webView()).getLastLoadedUrl();
        }
        assertNotNull(url);
        assertTrue(url, url.contains("/sso/RECURRING_INVESTMENT") && url.contains("token-9"));
    }

    /** The web page inside the transactions tab, once it is there. */
    private static Gen2WebViewFragment page(OrdersTradesActivity activity) {
        return page(activity, "TRANSACTIONS_WEBAPP");
    }

    /** The web page of the shown tab, under its tag, once it is there. */
    private static Gen2WebViewFragment page(OrdersTradesActivity activity, String tag) {
        // Looks through the activity's top fragments for one holding a page in the
        // orders_trades_page container, then for the web page under tag inside that tab. The first
        // such tab decides the result: a tab with another page gives null, and so does a screen
        // with nothing attached yet.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            Fragment tab = f.getChildFragmentManager().findFragmentById(R.id.orders_trades_page);
            if (tab != null) {
                Fragment page = tab.getChildFragmentManager().findFragmentByTag(tag);
                return page instanceof Gen2WebViewFragment ? (Gen2WebViewFragment) page : null;
            }
        }
        return null;
    }
}
