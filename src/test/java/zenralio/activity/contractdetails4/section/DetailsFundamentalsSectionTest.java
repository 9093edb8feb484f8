/*
 * Opens conid 265598's details through ContractOpener while a StandInOrders server and a
 * WebAppPages server run. SSO requests are answered with the fixed token token-fund, and user u1's
 * storage records which FUNDAMENTALS widgets are visible. After selecting the third tab, the test
 * waits for the fundamentals main fragment's WebView to load. It checks that the URL carries the
 * page, the token, the conid, the visible widgets and allowCustomize=1. It then gives the
 * fragment's subscription an open_customize_menu action and expects CdSectionEditorActivity to
 * start.
 */
package zenralio.activity.contractdetails4.section;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.tabs.TabLayout;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.contracts2.ContractOpener;
import orders.StandInOrders;
import ssoserver.RestWebAppSsoParamsMgr;
import stubs.server.WebAppPages;
import zenralio.activity.contractdetails2.CdSectionEditorActivity;
import zenralio.activity.contractdetails4.ContractDetailsActivity4;
import zenralio.activity.login.LoginTestSupport;
import zenralio.app.R;
import zenralio.shared.activity.base.ActivityBaseHolder;
import zenralio.shared.persistent.UserPersistentStorage;

/**
 * The Fundamentals tab of a stock's details shows the fundamentals web app for the contract,
 * signed in, with the parts the user shows ("widgets") and customising allowed; when the page asks
 * to be customised, the section editor opens.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailsFundamentalsSectionTest {
    private WebAppPages m_pages;
    private StandInOrders m_standIn;

    @Before
    public void setUp() throws Exception {
        m_standIn = new StandInOrders();
        m_pages = WebAppPages.startDefault();
        // Every SSO request is answered at once with the page server's base URL and a known token,
        // which the URL check relies on.
        RestWebAppSsoParamsMgr.setSource(type -> RestWebAppSsoParamsMgr.onParams(
                new RestWebAppSsoParamsMgr.SsoParamsHolder(type, m_pages.baseUrl(), "token-fund", "demo")));
        // The storage must be initialised, for user u1 and the Robolectric application, before
        // instance() is used below.
        UserPersistentStorage.init("u1", RuntimeEnvironment.getApplication());
        // Insertion order is kept, so ratios is expected before analysts in the URL; esg, set to
        // false, is expected to be left out.
        Map<String, Boolean> parts = new LinkedHashMap<>();
        parts.put("ratios", true);
        parts.put("esg", false);
        parts.put("analysts", true);
        UserPersistentStorage.instance().setWebSectionVisibility("FUNDAMENTALS", parts);
    }

    @After
    public void tearDown() {
        // Resets the storage so the next test's init starts without this test's widget settings.
        UserPersistentStorage.resetInstance();
        RestWebAppSsoParamsMgr.setSource(null);
        RestWebAppSsoParamsMgr.clear();
        m_standIn.stop();
    }

    @Test
    public void fundamentalsTabShowsThePageAndItsCustomiseOpensTheEditor() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        new ContractOpener().showContract(new ActivityBaseHolder.MdRequestHourglassState(), host, "265598", null);
        assertTrue(LoginTestSupport.waitFor(() -> shadowOf(host).peekNextStartedActivity() != null));
        Intent detailsIntent = shadowOf(host).getNextStartedActivity();
        ContractDetailsActivity4 details = Robolectric.buildActivity(ContractDetailsActivity4.class, detailsIntent).setup().get();

        TabLayout tabs = details.findViewById(R.id.cd4_tabs);
        // Index 2 selects the third tab.
        tabs.getTabAt(2).select();
        assertTrue(LoginTestSupport.waitFor(() -> main(details) != null && main(details).webView() != null
                && shadowOf(main(details).webView()).getLastLoadedUrl() != null));
        ContractDetails4FundamentalsMainWebappFragment main = main(details);
        String url = shadowOf(main.webView()).getLastLoadedUrl();
        assertTrue(url, url.startsWith(m_pages.pageUrl("FUNDAMENTALS") + "?"));
        assertTrue(url, url.contains("sso_token=token-fund"));
        assertTrue(url, url.contains("conid=265598"));
        // The trailing "&" shows the widget list ends after analysts, so an extra widget such as
        // esg would fail the check.
        assertTrue(url, url.contains("widgets=ratios,analysts&"));
        assertTrue(url, url.contains("allowCustomize=1"));

        // processAction is called directly with the JSON the page would send, so no page script
        // has to run.
        main.getSubscription().processAction(new JSONObject().put("action", "open_customize_menu"));
        // The editor start is read right after the call, so it must happen during that call.
        Intent editor = shadowOf(details).getNextStartedActivity();
        assertEquals(CdSectionEditorActivity.class.getName(), editor.getComponent().getClassName());
    }

    private static ContractDetails4FundamentalsMainWebappFragment main(ContractDetailsActivity4 details) {
        for (Fragment tab : details.getSupportFragmentManager().getFragments()) {
            Fragment section = tab.getChildFragmentManager().findFragmentByTag("cd4_section_FUNDAMENTALS_MAIN");
            // The instanceof check filters out other fragment types, so the cast cannot fail.
            if (section instanceof ContractDetails4FundamentalsMainWebappFragment) {
                return (ContractDetails4FundamentalsMainWebappFragment) section;
            }
        }
        return null;
    }
}
