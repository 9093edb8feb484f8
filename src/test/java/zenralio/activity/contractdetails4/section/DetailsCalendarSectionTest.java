/*
 * Opens conid 265598's details through ContractOpener while a StandInOrders server and a
 * WebAppPages page server run. RestWebAppSsoParamsMgr is fed fixed SSO parameters pointing at the
 * page server with the token token-cd. After selecting the second tab, the test waits for the
 * calendar fragment's WebView to load a URL. It checks that the URL targets the CALENDAR page with
 * the token and conid as query parameters. It then checks that the content view stays GONE until
 * onWebappReady is called for CALENDAR.
 */
package zenralio.activity.contractdetails4.section;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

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

/**
 * The contract's details, opened through ContractOpener (the opener of the watchlist row,
 * search and links): their News tab shows the calendar section, the server's CALENDAR web app for
 * the contract (its conid in the URL, signed in with SSO), which shows once the page says its
 * content is ready.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailsCalendarSectionTest {
    private WebAppPages m_pages;
    private StandInOrders m_standIn;

    @Before
    public void setUp() throws Exception {
        m_standIn = new StandInOrders();
        // Serves the pages, and its pageUrl gives the URL the loaded one must start with.
        m_pages = WebAppPages.startDefault();
        // Every SSO request, of any type, is answered at once with the same parameters, so the
        // token in the URL is known in advance.
        RestWebAppSsoParamsMgr.setSource(type -> RestWebAppSsoParamsMgr.onParams(
                new RestWebAppSsoParamsMgr.SsoParamsHolder(type, m_pages.baseUrl(), "token-cd", "demo")));
    }

    @After
    public void tearDown() {
        // Removing the source and clearing the manager leave later tests without these parameters.
        RestWebAppSsoParamsMgr.setSource(null);
        RestWebAppSsoParamsMgr.clear();
        m_standIn.stop();
    }

    @Test
    public void detailsNewsTabShowsTheCalendarPageOfTheContract() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        new ContractOpener().showContract(new ActivityBaseHolder.MdRequestHourglassState(), host, "265598", null);
        assertTrue(LoginTestSupport.waitFor(() -> shadowOf(host).peekNextStartedActivity() != null));
        Intent detailsIntent = shadowOf(host).getNextStartedActivity();
        ContractDetailsActivity4 details = Robolectric.buildActivity(ContractDetailsActivity4.class, detailsIntent).setup().get();

        // the News tab
        TabLayout tabs = details.findViewById(R.id.cd4_tabs);
        // Index 1 is the second tab.
        tabs.getTabAt(1).select();
        // The fragment, its WebView and its first load appear at different times, so each is
        // null-checked before the next is read.
        assertTrue(LoginTestSupport.waitFor(() -> calendar(details) != null && calendar(details).webView() != null
                && shadowOf(calendar(details).webView()).getLastLoadedUrl() != null));
        ContractDetails4CalendarFragment calendar = calendar(details);
        String url = shadowOf(calendar.webView()).getLastLoadedUrl();
        // The "?" after the page URL shows the parameters follow as a query string; the URL is the
        // failure message.
        assertTrue(url, url.startsWith(m_pages.pageUrl("CALENDAR") + "?"));
        assertTrue(url, url.contains("sso_token=token-cd"));
        assertTrue(url, url.contains("conid=265598"));

        // the section stays hidden until the page's content is ready
        assertEquals(View.GONE, calendar.contentView().getVisibility());
        // Calling onWebappReady directly plays the page's ready message for CALENDAR, with no
        // payload.
        calendar.onWebappReady("CALENDAR", null);
        assertEquals(View.VISIBLE, calendar.contentView().getVisibility());
    }

    private static ContractDetails4CalendarFragment calendar(ContractDetailsActivity4 details) {
        for (Fragment tab : details.getSupportFragmentManager().getFragments()) {
            Fragment section = tab.getChildFragmentManager().findFragmentByTag("cd4_section_CALENDAR");
            // The instanceof check filters out other fragment types, so the cast cannot fail.
            if (section instanceof ContractDetails4CalendarFragment) {
                return (ContractDetails4CalendarFragment) section;
            }
        }
        return null;
    }
}
