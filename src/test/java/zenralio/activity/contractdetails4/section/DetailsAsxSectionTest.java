/*
 * Seeds a StandInOrders server with conid 900101, an ASX contract whose exchangeMap and asxData
 * are set, plus its prices. It then opens that contract's details through ContractOpener. The ASX
 * section's rows are read from the container of the fragment tagged cd4_section_ASX, and each row
 * is read as its label and value joined by a space. The record manager's maps are cleared first,
 * so the contract's record is made for this server. A second test opens conid 265598, which has no
 * asxData, and checks that no ASX fragment exists once the market data section has appeared.
 */
package zenralio.activity.contractdetails4.section;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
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
 * The details of a contract whose exchange map names ASX show the ASX section, a row per
 * label and value of the exchange's data; a contract without shows no such section.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailsAsxSectionTest {
    private StandInOrders m_standIn;
    /**
     * Kept so tearDown can finish and destroy the screen that open built; it stays null when a
     * test never opened one.
     */
    private ActivityController<ContractDetailsActivity4> m_details;

    @Before
    public void setUp() throws Exception {
        control.AppConfig.getRecordManager().recordsByKey.clear();
        control.AppConfig.getRecordManager().recordsByServerId.clear();
        m_standIn = new StandInOrders();
        JsonObject contract = m_standIn.addContract(900101, "BHP", "STK", "ASX", "AUD", "BHP GROUP LTD");
        // asxData is a comma-separated list of key=value pairs; "Sector=Materials,Index=ASX 200"
        // is expected to give two rows, "Sector Materials" then "Index ASX 200".
        contract.addProperty("exchangeMap", "ASX=ASX");
        contract.addProperty("asxData", "Sector=Materials,Index=ASX 200");
        m_standIn.addPrice(900101, 45.10, 45.08, 45.12, 44.90);
    }

    @After
    public void tearDown() {
        if (m_details != null) {
            // The activity is finished and then driven through pause, stop and destroy, so its
            // subscriptions end before the server stops.
            m_details.get().finish();
            m_details.pause().stop().destroy();
        }
        m_standIn.stop();
    }

    @Test
    public void asxContractShowsTheExchangesDataRows() throws Exception {
        ContractDetailsActivity4 details = open("900101");
        // Waiting for exactly two rows keeps the assertions off a container that is still filling.
        assertTrue(LoginTestSupport.waitFor(() -> rows(details) != null && rows(details).getChildCount() == 2));
        ViewGroup rows = rows(details);
        assertEquals(View.VISIBLE, rows.getVisibility());
        assertEquals("Sector Materials", row(rows, 0));
        assertEquals("Index ASX 200", row(rows, 1));
    }

    @Test
    public void contractWithoutAsxDataHasNoAsxSection() throws Exception {
        ContractDetailsActivity4 details = open("265598");
        // The market data section appearing shows that the sections have been built, so the
        // missing ASX fragment is not just a screen still loading.
        assertTrue(LoginTestSupport.waitFor(() -> section(details, "cd4_section_MKT_DATA") != null));
        assertNull(section(details, "cd4_section_ASX"));
    }

    private ContractDetailsActivity4 open(String conid) throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        new ContractOpener().showContract(new ActivityBaseHolder.MdRequestHourglassState(), host, conid, null);
        assertTrue(LoginTestSupport.waitFor(() -> shadowOf(host).peekNextStartedActivity() != null));
        Intent detailsIntent = shadowOf(host).getNextStartedActivity();
        m_details = Robolectric.buildActivity(ContractDetailsActivity4.class, detailsIntent).setup();
        return m_details.get();
    }

    private static ViewGroup rows(ContractDetailsActivity4 details) {
        Fragment section = section(details, "cd4_section_ASX");
        // Returns null until the section exists and has a view, so the wait condition can poll it
        // without failing.
        return section != null && section.getView() != null ? section.getView().findViewById(R.id.container) : null;
    }

    private static Fragment section(ContractDetailsActivity4 details, String tag) {
        // Returns the section from the first tab whose child fragments hold the tag, or null when
        // none does.
        for (Fragment tab : details.getSupportFragmentManager().getFragments()) {
            Fragment section = tab.getChildFragmentManager().findFragmentByTag(tag);
            if (section != null) {
                return section;
            }
        }
        return null;
    }

    private static String row(ViewGroup rows, int index) {
        ViewGroup row = (ViewGroup) rows.getChildAt(index);
        // Label and value are joined by one space, the form of the expected strings.
        return ((TextView) row.findViewById(R.id.label)).getText() + " " + ((TextView) row.findViewById(R.id.value)).getText();
    }
}
