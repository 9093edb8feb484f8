package zenralio.activity.liveorders;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

/**
 * J67: the transactions tab of the orders and trades screen signs in and shows the portal's
 * transactions page (the stand-in server's pages).
 */
@RunWith(RobolectricTestRunner.class)
public class TransactionsTabTest {
    private WebAppPages m_pages;

    @Before
    public void setUp() throws Exception {
        m_pages = WebAppPages.startDefault();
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
        for (int i = 0; i < 250 && url == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            Gen2WebViewFragment page = page(activity);
            url = page == null || page.webView() == null ? null : shadowOf(page.webView()).getLastLoadedUrl();
        }
        assertNotNull(url);
        assertTrue(url, url.contains("/sso/TRANSACTIONS"));
        assertTrue(url, url.contains("token-9"));
    }

    /** The web page inside the transactions tab, once it is there. */
    private static Gen2WebViewFragment page(OrdersTradesActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            Fragment tab = f.getChildFragmentManager().findFragmentById(R.id.orders_trades_page);
            if (tab instanceof TransactionsContainerFragment) {
                Fragment page = tab.getChildFragmentManager().findFragmentByTag("TRANSACTIONS_WEBAPP");
                return page instanceof Gen2WebViewFragment ? (Gen2WebViewFragment) page : null;
            }
        }
        return null;
    }
}
