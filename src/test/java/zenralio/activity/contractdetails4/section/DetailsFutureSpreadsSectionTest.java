package zenralio.activity.contractdetails4.section;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.bridge.SessionManager;
import stubs.server.TradingServer;
import zenralio.activity.contractdetails4.ContractDetailsActivity4;
import zenralio.activity.login.LoginTestSupport;
import zenralio.activity.main.RootContainerActivity;
import zenralio.activity.orders.OrderTaps;
import zenralio.app.R;

/**
 * From the start: the main screen's search finds a back-month future; its details show its prices
 * and its futures spreads section: the server's spread kinds for its front month on its futures
 * exchange; opening a kind shows its ratios with the legs bought (+) and sold (-).
 */
@RunWith(RobolectricTestRunner.class)
public class DetailsFutureSpreadsSectionTest {
    private TradingServer m_server;
    private ActivityController<ContractDetailsActivity4> m_details;

    @Before
    public void setUp() throws Exception {
        // records of earlier tests are dropped: the contract's record is made for this server
        control.AppConfig.getRecordManager().recordsByKey.clear();
        control.AppConfig.getRecordManager().recordsByServerId.clear();
        m_server = LoginTestSupport.startServer();
        // three futures of one symbol on one exchange; the first is the front contract
        future(900001, "ES MAR27", "202703", 5010.25);
        future(900002, "ES JUN27", "202706", 5060.5);
        future(900003, "ES SEP27", "202709", 5110.75);
    }

    @After
    public void tearDown() {
        // the screen is closed, so its subscriptions end with it
        if (m_details != null) {
            m_details.get().finish();
            m_details.pause().stop().destroy();
        }
        SessionManager.instance().logout();
        // the futures are this test's: the next test's server loads the data file again
        m_server.stop();
    }

    @Test
    public void futuresDetailsShowThePricesAndCalendarSpreadsOfTheContract() throws Exception {
        RootContainerActivity main = OrderTaps.mainScreen("demo");
        main.findViewById(R.id.tws_toolbar_search).performClick();
        // a back month: its front month (the prices' underlying) is in no watchlist
        Intent detailsIntent = OrderTaps.pick(OrderTaps.next(main), "ES", "ES JUN27");
        assertEquals(ContractDetailsActivity4.class.getName(), detailsIntent.getComponent().getClassName());
        m_details = Robolectric.buildActivity(ContractDetailsActivity4.class, detailsIntent).setup();
        ContractDetailsActivity4 details = m_details.get();

        assertTrue(LoginTestSupport.waitFor(() -> rows(details).length == 1
                && "5060.5".contentEquals(((TextView) details.findViewById(R.id.cd4_last_price)).getText())));
        assertEquals("+ Calendar", rows(details)[0]);

        list(details).getChildAt(0).performClick();
        String[] rows = rows(details);
        assertEquals(3, rows.length);
        assertEquals("- Calendar", rows[0]);
        assertEquals("  1:1  +ES MAR27 -ES JUN27", rows[1]);
        assertEquals("  1:1  +ES MAR27 -ES SEP27", rows[2]);
    }

    /** A future of the stand-in's data for this test, with its prices. */
    private void future(int conid, String description, String expiry, double last) {
        JsonObject contract = new JsonObject();
        contract.addProperty("conid", conid);
        contract.addProperty("symbol", "ES");
        contract.addProperty("secType", "FUT");
        contract.addProperty("exchange", "CME");
        contract.addProperty("currency", "USD");
        contract.addProperty("description", description);
        contract.addProperty("expiry", expiry);
        contract.addProperty("futuresExchanges", "CME");
        contract.addProperty("frontConid", "900001");
        m_server.data.root.getAsJsonArray("contracts").add(contract);
        JsonObject price = new JsonObject();
        price.addProperty("last", last);
        price.addProperty("bid", last - 0.25);
        price.addProperty("ask", last + 0.25);
        price.addProperty("close", last - 12);
        m_server.data.root.getAsJsonObject("prices").add(String.valueOf(conid), price);
    }

    private static LinearLayout list(ContractDetailsActivity4 details) {
        for (Fragment tab : details.getSupportFragmentManager().getFragments()) {
            Fragment section = tab.getChildFragmentManager().findFragmentByTag("cd4_section_FUTURE_SPREADS");
            if (section != null && section.getView() != null) {
                return section.getView().findViewById(R.id.spreads_list);
            }
        }
        return null;
    }

    private static String[] rows(ContractDetailsActivity4 details) {
        LinearLayout list = list(details);
        if (list == null) {
            return new String[0];
        }
        String[] rows = new String[list.getChildCount()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = String.valueOf(((TextView) list.getChildAt(i)).getText());
        }
        return rows;
    }
}
