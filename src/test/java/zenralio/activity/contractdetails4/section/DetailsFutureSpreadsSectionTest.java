package zenralio.activity.contractdetails4.section;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.contracts2.ContractOpener;
import orders.StandInOrders;
import zenralio.activity.contractdetails4.ContractDetailsActivity4;
import zenralio.activity.login.LoginTestSupport;
import zenralio.app.R;
import zenralio.shared.activity.base.ActivityBaseHolder;

/**
 * J46/J39: the details of a futures contract show its futures spreads section: the server's
 * spread kinds for the contract on its futures exchange; opening a kind shows its ratios with the
 * legs bought (+) and sold (-).
 */
@RunWith(RobolectricTestRunner.class)
public class DetailsFutureSpreadsSectionTest {
    private StandInOrders m_standIn;
    private ActivityController<ContractDetailsActivity4> m_details;

    @Before
    public void setUp() throws Exception {
        // records of earlier tests are dropped: the contract's record is made for this server
        control.AppConfig.getRecordManager().recordsByKey.clear();
        control.AppConfig.getRecordManager().recordsByServerId.clear();
        m_standIn = new StandInOrders();
        // three futures of one symbol on one exchange; the first is the front contract
        future(900001, "ES MAR27", "202703");
        future(900002, "ES JUN27", "202706");
        future(900003, "ES SEP27", "202709");
        m_standIn.addPrice(900001, 5010.25, 5010.0, 5010.5, 4998.0);
    }

    @After
    public void tearDown() {
        // the screen is closed, so its subscriptions end with it
        if (m_details != null) {
            m_details.get().finish();
            m_details.pause().stop().destroy();
        }
        m_standIn.stop();
    }

    @Test
    public void futuresDetailsShowTheCalendarSpreadsOfTheContract() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        new ContractOpener().showContract(new ActivityBaseHolder.MdRequestHourglassState(), host, "900001", null);
        assertTrue(LoginTestSupport.waitFor(() -> shadowOf(host).peekNextStartedActivity() != null));
        Intent detailsIntent = shadowOf(host).getNextStartedActivity();
        m_details = Robolectric.buildActivity(ContractDetailsActivity4.class, detailsIntent).setup();
        ContractDetailsActivity4 details = m_details.get();

        assertTrue(LoginTestSupport.waitFor(() -> rows(details).length == 1));
        assertEquals("+ Calendar", rows(details)[0]);

        list(details).getChildAt(0).performClick();
        String[] rows = rows(details);
        assertEquals(3, rows.length);
        assertEquals("- Calendar", rows[0]);
        assertEquals("  1:1  +ES MAR27 -ES JUN27", rows[1]);
        assertEquals("  1:1  +ES MAR27 -ES SEP27", rows[2]);
    }

    private void future(int conid, String description, String expiry) {
        JsonObject contract = m_standIn.addContract(conid, "ES", "FUT", "CME", "USD", description);
        contract.addProperty("expiry", expiry);
        contract.addProperty("futuresExchanges", "CME");
        contract.addProperty("frontConid", "900001");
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
