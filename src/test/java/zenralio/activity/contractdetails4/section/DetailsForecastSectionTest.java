/*
 * Adds an event contract, conid 700001 of secType EC, and its prices to the data of a server from
 * LoginTestSupport. It starts a WebAppPages server and logs in as impact, whose features turn
 * event contracts on. Details are opened through ContractOpener, and sections are found by the tag
 * cd4_section_ plus a name in any tab's child fragments. For the event contract, both
 * FORECAST_TRADER and FORECAST_RELATED must load the FORECAST_MARKETS page signed in for impact,
 * and each must show a visible disclosure that is not empty. A stock, conid 265598, must have
 * neither section once its market data section exists.
 */
package zenralio.activity.contractdetails4.section;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.contracts2.ContractOpener;
import app.bridge.SessionManager;
import ssoserver.RestWebAppSsoParamsMgr;
import stubs.server.WebAppPages;
import utils.FeaturesHelper;
import zenralio.activity.contractdetails4.ContractDetailsActivity4;
import zenralio.activity.login.LoginTestSupport;
import zenralio.app.R;
import zenralio.shared.activity.base.ActivityBaseHolder;

/**
 * The details of an event contract (with event contracts on) show its event contract
 * sections: the forecast markets page of the contract, signed in, with the disclosures link under
 * it. A stock's details have no such section.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailsForecastSectionTest {
    /**
     * Matches the conid in the JSON added in setUp; it is used both to open the details and to
     * check the URLs.
     */
    private static final long EVENT_CONID = 700001;
    private WebAppPages m_pages;
    private ActivityController<ContractDetailsActivity4> m_details;

    @Before
    public void setUp() throws Exception {
        // records of earlier tests are dropped: the contract's record is made for this server
        control.AppConfig.getRecordManager().recordsByKey.clear();
        control.AppConfig.getRecordManager().recordsByServerId.clear();
        // Contracts and prices are added to the server's data root so the server knows conid
        // 700001 before any request for it.
        JsonObject data = LoginTestSupport.startServer().data.root;
        // an event contract the server knows
        data.getAsJsonArray("contracts").add(JsonParser.parseString("{conid: 700001, symbol: FF, secType: EC, exchange: FORECASTX, currency: USD, description: 'FED FUNDS ABOVE 4.00'}"));
        // Prices are keyed by the conid as a string.
        data.getAsJsonObject("prices").add("700001", JsonParser.parseString("{last: 0.42, bid: 0.41, ask: 0.43, close: 0.40}"));
        m_pages = WebAppPages.startDefault();
        // the impact user's features turn event contracts on
        LoginTestSupport.logInAsImpact();
        // Login completes asynchronously, so the test waits until the event contract feature reads
        // as on before any details open.
        assertTrue(LoginTestSupport.waitFor(() -> FeaturesHelper.instance().eventContractsEnabled()));
    }

    @After
    public void tearDown() {
        // the screen is closed, so its subscriptions end with it
        if (m_details != null) {
            m_details.get().finish();
            m_details.pause().stop().destroy();
        }
        // No SSO source is set in this class, but the manager is still reset so no parameters
        // carry over to later tests.
        RestWebAppSsoParamsMgr.setSource(null);
        RestWebAppSsoParamsMgr.clear();
        SessionManager.instance().logout();
    }

    @Test
    public void eventContractDetailsShowItsForecastPage() throws Exception {
        ContractDetailsActivity4 details = openDetails(String.valueOf(EVENT_CONID));
        // Both sections load independently, so both URLs are awaited together.
        assertTrue(LoginTestSupport.waitFor(() -> loadedUrl(details, "FORECAST_TRADER") != null
                && loadedUrl(details, "FORECAST_RELATED") != null));
        for (String section : new String[]{"FORECAST_TRADER", "FORECAST_RELATED"}) {
            String url = loadedUrl(details, section);
            // Both sections are expected to load the FORECAST_MARKETS page, not a page named after
            // the section.
            assertTrue(url, url.startsWith(m_pages.pageUrl("FORECAST_MARKETS") + "?"));
            // No fixed token is set here, so only the presence of a token parameter is checked,
            // with the user from the impact login.
            assertTrue(url, url.contains("sso_token=") && url.contains("user=impact"));
            assertTrue(url, url.contains("conid=" + EVENT_CONID));
            // requireView throws when the section has no view, which fails the test.
            TextView disclosure = section(details, section).requireView().findViewById(R.id.forecast_trader_disclosure);
            assertEquals(View.VISIBLE, disclosure.getVisibility());
            assertFalse(disclosure.getText().toString().isEmpty());
        }
        // Loading the pages must leave the details open.
        assertFalse(details.isFinishing());
    }

    @Test
    public void stockDetailsHaveNoForecastSection() throws Exception {
        ContractDetailsActivity4 stock = openDetails("265598");
        // The market data section appearing shows that the sections have been built before the
        // absence of the forecast sections is checked.
        assertTrue(LoginTestSupport.waitFor(() -> section(stock, "MKT_DATA") != null));
        assertEquals(null, section(stock, "FORECAST_TRADER"));
        assertEquals(null, section(stock, "FORECAST_RELATED"));
    }

    private ContractDetailsActivity4 openDetails(String conid) throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        new ContractOpener().showContract(new ActivityBaseHolder.MdRequestHourglassState(), host, conid, null);
        assertTrue(LoginTestSupport.waitFor(() -> shadowOf(host).peekNextStartedActivity() != null));
        Intent detailsIntent = shadowOf(host).getNextStartedActivity();
        m_details = Robolectric.buildActivity(ContractDetailsActivity4.class, detailsIntent).setup();
        return m_details.get();
    }

    private static String loadedUrl(ContractDetailsActivity4 details, String name) {
        Fragment section = section(details, name);
        // Returns null when the section is missing or of another type, so the wait keeps polling.
        if (!(section instanceof ContractDetails4ForecastTraderWebappFragment)) {
            return null;
        }
        ContractDetails4ForecastTraderWebappFragment forecast = (ContractDetails4ForecastTraderWebappFragment) section;
        // Also returns null before the WebView exists.
        return forecast.webView() == null ? null : shadowOf(forecast.webView()).getLastLoadedUrl();
    }

    private static Fragment section(ContractDetailsActivity4 details, String name) {
        for (Fragment tab : details.getSupportFragmentManager().getFragments()) {
            Fragment section = tab.getChildFragmentManager().findFragmentByTag("cd4_section_" + name);
            if (section != null) {
                return section;
            }
        }
        return null;
    }
}
