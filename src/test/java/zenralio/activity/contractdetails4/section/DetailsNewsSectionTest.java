/*
 * Opens a contract's details through the contract opener, switches to the News tab, and checks
 * what the news section's web view loads and how its endless scrolling talks to the page. setUp
 * starts the web app pages and points the SSO parameter source at their base URL. tearDown resets
 * that source and the manager's params and stops the StandInOrders, so nothing carries into the
 * next test. openNews waits for the intent the host starts, builds the details activity from it,
 * selects the second tab and polls until the section's web view has loaded a URL.
 */
package zenralio.activity.contractdetails4.section;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.contracts2.ContractOpener;
import orders.StandInOrders;
import ssoserver.RestWebAppSsoParamsMgr;
import stubs.server.WebAppPages;
import zenralio.activity.contractdetails4.ContractDetailsActivity4;
import zenralio.activity.login.LoginTestSupport;
import zenralio.app.R;
import zenralio.shared.activity.base.ActivityBaseHolder;
import zenralio.shared.ui.FlingInterceptNestedScrollView;

/**
 * The News tab of the contract's details shows the news section: the server's searchable news
 * web app opened on the contract's news list (its conid in the page's path), with endless scrolling,
 * and without the user's sign-in (the news list is public).
 */
@RunWith(RobolectricTestRunner.class)
public class DetailsNewsSectionTest {
    /**
     * The pages whose base URL the SSO source hands out; the assertions compare loaded URLs
     * against their page URLs.
     */
    private WebAppPages m_pages;
    private StandInOrders m_standIn;

    @Before
    public void setUp() throws Exception {
        m_standIn = new StandInOrders();
        m_pages = WebAppPages.startDefault();
        // Every requested type gets params with the same base URL and token, so any web app URL
        // the section builds points at these pages.
        RestWebAppSsoParamsMgr.setSource(type -> RestWebAppSsoParamsMgr.onParams(
                new RestWebAppSsoParamsMgr.SsoParamsHolder(type, m_pages.baseUrl(), "token-news", "demo")));
    }

    @After
    public void tearDown() {
        // Both the source and the held params are reset, so a later test neither reads these
        // params nor has its lookups answered from this test's pages.
        RestWebAppSsoParamsMgr.setSource(null);
        RestWebAppSsoParamsMgr.clear();
        m_standIn.stop();
    }

    @Test
    public void detailsNewsTabShowsTheContractsNewsList() throws Exception {
        ContractDetails4NewsFragment news = openNews();
        String url = shadowOf(news.webView()).getLastLoadedUrl();
        // The conid 265598 that openNews passes to showContract shows up in the page's hash route,
        // and query parameters follow the "?".
        assertTrue(url, url.startsWith(m_pages.pageUrl("SEARCHABLE_NEWS") + "#/contractNewsList/265598?"));
        assertTrue(url, url.contains("infScroll=1"));
        // A token is offered by the source, yet the URL must carry no sso_token parameter.
        assertFalse(url, url.contains("sso_token"));
    }

    /** Endless scrolling: a fling asks the page for more news once per growth of its content by 50 or more. */
    @Test
    public void flingAsksForMoreNewsOncePerGrowthOfThePage() throws Exception {
        ContractDetails4NewsFragment news = openNews();
        FlingInterceptNestedScrollView scroll = news.getView().findViewById(R.id.scroll);

        // Before onWebappReady has reported a content height, a fling sends nothing.
        assertFalse("no height yet", flingSendsBottomReached(news, scroll));
        news.onWebappReady("SEARCHABLE_NEWS", 800);
        assertTrue(flingSendsBottomReached(news, scroll));
        // A second fling at the same height sends nothing.
        assertFalse("once per growth", flingSendsBottomReached(news, scroll));
        news.onWebappReady("SEARCHABLE_NEWS", 830);
        // 830 is only 30 above 800, under the step of 50.
        assertFalse("grew by less than 50", flingSendsBottomReached(news, scroll));
        // 900 is at least 50 above both earlier heights, so the next fling asks again.
        news.onWebappReady("SEARCHABLE_NEWS", 900);
        assertTrue(flingSendsBottomReached(news, scroll));
    }

    private static boolean flingSendsBottomReached(ContractDetails4NewsFragment news, FlingInterceptNestedScrollView scroll) {
        // Evaluating "marker" first means the last evaluated script holds bottom_reached only if
        // this fling sent it, not an earlier one.
        news.webView().evaluateJavascript("marker", null);
        // Fires the scroll view's fling listener directly rather than simulating a touch gesture.
        scroll.getOnFlingListener().onFling(500);
        return shadowOf(news.webView()).getLastEvaluatedJavascript().contains("bottom_reached");
    }

    private ContractDetails4NewsFragment openNews() throws Exception {
        // A plain FragmentActivity hosts the opener; the details screen is then built from the
        // intent it starts.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        new ContractOpener().showContract(new ActivityBaseHolder.MdRequestHourglassState(), host, "265598", null);
        // The details intent may be started after showContract returns, so the test polls for it.
        assertTrue(LoginTestSupport.waitFor(() -> shadowOf(host).peekNextStartedActivity() != null));
        Intent detailsIntent = shadowOf(host).getNextStartedActivity();
        ContractDetailsActivity4 details = Robolectric.buildActivity(ContractDetailsActivity4.class, detailsIntent).setup().get();

        TabLayout tabs = details.findViewById(R.id.cd4_tabs);
        // Index 1 is the News tab.
        tabs.getTabAt(1).select();
        // The section, its web view and the first load appear only some time after the tab switch,
        // so all three are polled for.
        assertTrue(LoginTestSupport.waitFor(() -> news(details) != null && news(details).webView() != null
                && shadowOf(news(details).webView()).getLastLoadedUrl() != null));
        return news(details);
    }

    private static ContractDetails4NewsFragment news(ContractDetailsActivity4 details) {
        // Sections are children of a tab fragment, so each top-level fragment's child manager is
        // searched for the news tag; null means no tab holds it yet.
        for (Fragment tab : details.getSupportFragmentManager().getFragments()) {
            Fragment section = tab.getChildFragmentManager().findFragmentByTag("cd4_section_NEWS");
            if (section instanceof ContractDetails4NewsFragment) {
                return (ContractDetails4NewsFragment) section;
            }
        }
        return null;
    }
}
