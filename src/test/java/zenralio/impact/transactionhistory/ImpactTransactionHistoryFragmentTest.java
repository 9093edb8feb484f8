/*
 * Robolectric tests of the impact transaction history screen, each run against a freshly started
 * test server with the impact user logged in. The first test places a market order, opens
 * OrdersTradesActivity at the trades page and finds the history fragment. It then checks the tab
 * set, the starting page, the filled trades list and the tab title layout, and that picking a tab
 * stores its page name. The second test opens the screen at the recurring page and polls until the
 * embedded web view has loaded a signed-in URL. recurringPage digs that web fragment out of the
 * nested fragment managers.
 */
package zenralio.impact.transactionhistory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static zenralio.activity.login.LoginTestSupport.waitFor;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import android.os.Looper;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.bridge.SessionManager;
import zenralio.activity.melneno.restapiwebapp.am.Gen2WebViewFragment;
import ssoserver.RestWebAppSsoParamsMgr;
import stubs.server.WebAppPages;
import control.FeatureFlags;
import zenralio.activity.liveorders.LiveOrdersTest;
import zenralio.activity.liveorders.OrdersTradesActivity;
import zenralio.activity.login.LoginTestSupport;
import zenralio.app.R;
import zenralio.shared.orderstrades.OrdersTradesIntentBuilder;
import zenralio.shared.orderstrades.OrdersTradesPageType;
import zenralio.shared.persistent.PersistentSettings;

/**
 * Impact app: the orders/trades screen is the transaction history: one tab a page (orders,
 * trades, transactions, recurring, carbon), opened at the page the intent names; a picked tab is
 * kept for the next time. Its recurring tab shows the portal's recurring investments page.
 */
@RunWith(RobolectricTestRunner.class)
public class ImpactTransactionHistoryFragmentTest {

    /** The impact user (its features turn the impact UI on), logged in as the user does. */
    @Before
    public void setUp() throws Exception {
        // The server must be running before the login, because the login talks to it.
        LoginTestSupport.startServer();
        LoginTestSupport.logInAsImpact();
    }

    @After
    public void tearDown() {
        // Flag state and the session outlive a single test, so both are cleared here and the next
        // setUp starts from a logged-out, default state.
        FeatureFlags.reset();
        SessionManager.instance().logout();
    }

    @Test
    public void ordersScreenIsTheTransactionHistoryOpenedAtTheIntentsPage() throws Exception {
        // A market buy of 7 gives the trades table the row whose symbol the wait below checks.
        LiveOrdersTest.order("265598@NASDAQ", "B", "7", "MKT", null);

        // setup() drives the activity through create, start and resume, so its fragments are
        // attached before they are searched.
        OrdersTradesActivity activity = Robolectric.buildActivity(OrdersTradesActivity.class,
                new OrdersTradesIntentBuilder(OrdersTradesPageType.TRADES).toIntent(RuntimeEnvironment.getApplication()))
                .setup().get();
        // If no ImpactTransactionHistoryFragment is attached, history stays null and the test
        // fails at getView below.
        ImpactTransactionHistoryFragment history = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ImpactTransactionHistoryFragment) {
                history = (ImpactTransactionHistoryFragment) f;
            }
        }
        View root = history.getView();
        TabLayout tabs = root.findViewById(R.id.tabs);
        ViewPager2 pager = root.findViewById(R.id.view_pager);
        // The tab count and each tab's title must match OrdersTradesPageType position by position.
        assertEquals(OrdersTradesPageType.pagesQty(), tabs.getTabCount());
        for (int i = 0; i < tabs.getTabCount(); i++) {
            assertEquals(OrdersTradesPageType.byPosition(i).title(), tabs.getTabAt(i).getText().toString());
        }
        // The pager must start on the index of "trades", which is the page the intent named.
        assertEquals(OrdersTradesPageType.resolvePageNameToIndex("trades"), pager.getCurrentItem());
        // The trades list fills only after the server answers, so the check is polled; until a row
        // exists it returns false.
        assertTrue(waitFor(() -> {
            android.widget.ListView list = activity.findViewById(R.id.trades_list);
            if (list == null || list.getAdapter() == null || list.getAdapter().getCount() < 1) {
                return false;
            }
            // the trades table's first cell is the symbol
            android.view.ViewGroup cells = list.getAdapter().getView(0, null, list).findViewById(R.id.cell_container);
            // getView(0, null, list) inflates a fresh row for position 0, so the check works even
            // before the ListView has laid out its children.
            return "AAPL".equals(((TextView) cells.getChildAt(0)).getText().toString());
        }));
        // each tab's title reads whole, on one line (the tab row scrolls)
        for (int i = 0; i < tabs.getTabCount(); i++) {
            java.util.ArrayList<View> title = new java.util.ArrayList<>();
            // FIND_VIEWS_WITH_TEXT collects the views under the tab whose text matches its title;
            // the first match is taken as the label.
            tabs.getTabAt(i).view.findViewsWithText(title, tabs.getTabAt(i).getText(), View.FIND_VIEWS_WITH_TEXT);
            TextView text = (TextView) title.get(0);
            // Each assertion message starts with the title, so a failure names the tab at fault.
            assertEquals(text.getText() + " on one line", 1, text.getLineCount());
            assertEquals(text.getText() + " not cut", 0, text.getLayout().getEllipsisCount(0));
        }

        // Selecting the orders tab must move the pager to position 0 and store "orders" as the
        // page to reopen.
        tabs.getTabAt(OrdersTradesPageType.resolvePageNameToIndex("orders")).select();
        assertEquals(0, pager.getCurrentItem());
        assertEquals("orders", PersistentSettings.instance.ordersTradesSelectedPage());
    }

    /** Impact app: the recurring tab shows the portal's recurring investments page, signed in. */
    @Test
    public void theRecurringTabLoadsTheRecurringInvestmentsPageSignedIn() throws Exception {
        // The finally block clears the SSO parameter source and its cached state even when an
        // assertion fails, so later tests start without them.
        WebAppPages.startDefault();
        try {
            OrdersTradesActivity activity = Robolectric.buildActivity(OrdersTradesActivity.class,
                    new OrdersTradesIntentBuilder(OrdersTradesPageType.RECURRING).toIntent(RuntimeEnvironment.getApplication()))
                    .setup().get();
            String url = null;
            // The loop runs up to 1500 rounds of 20 ms (about 30 s) and stops as soon as a URL is
            // seen. Each round idles the main looper so that posted fragment transactions and page
            // loads can run.
            for (int i = 0; i < 1500 && url == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
                Gen2WebViewFragment page = recurringPage(activity);
                // A missing page or web view yields null and the loop keeps trying; the URL comes
                // from Robolectric's shadow WebView.
                url = page == null || page.webView() == null ? null : shadowOf(page.webView()).getLastLoadedUrl();
            }
            assertNotNull(url);
            // The URL is the failure message, so a wrong address is shown in the report.
            assertTrue(url, url.contains("/sso/RECURRING_INVESTMENT") && url.contains("token="));
        } finally {
            RestWebAppSsoParamsMgr.setSource(null);
            RestWebAppSsoParamsMgr.clear();
        }
    }

    /** The web page inside the history's recurring tab, once it is there. */
    private static Gen2WebViewFragment recurringPage(OrdersTradesActivity activity) {
        // The search goes two levels deep: each top-level fragment's children are scanned for the
        // recurring tab, and then the tab's own children are looked up by tag.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            for (Fragment tab : f.getChildFragmentManager().getFragments()) {
                if (tab instanceof zenralio.activity.recurringinvesttment.ImpactRecurringInvestmentFragment) {
                    Fragment page = tab.getChildFragmentManager().findFragmentByTag("RECURRING_INVESTMENT_WEBAPP");
                    // The method returns at the first recurring tab it finds. If that tab's page
                    // is not yet a Gen2WebViewFragment it returns null, and the caller polls
                    // again.
                    return page instanceof Gen2WebViewFragment ? (Gen2WebViewFragment) page : null;
                }
            }
        }
        // null is returned while no recurring tab is attached.
        return null;
    }
}
