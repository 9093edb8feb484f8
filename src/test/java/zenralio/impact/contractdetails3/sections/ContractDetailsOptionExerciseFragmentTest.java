package zenralio.impact.contractdetails3.sections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.contracts.select.ContractSelectedParcelable;
import app.contracts2.ConidEx;
import app.resources.AndroidResources;
import orders.StandInOrders;
import zenralio.activity.login.LoginTestSupport;
import zenralio.app.R;
import zenralio.impact.contractdetails3.config.SectionDescriptor;
import zenralio.shared.activity.login.LanguageUtil;
import zenralio.shared.util.BaseUIUtil;

/**
 * The option exercise section of the contract details ("3"): an option the account holds shows,
 * from its record, how many days are left to its last trading day and what to do (close, roll,
 * exercise) when at most 7 calendar days are left; with more days left, or without a position, it
 * stays hidden. A plain activity hosts it, as no screen of these sections is in the app.
 */
@RunWith(RobolectricTestRunner.class)
public class ContractDetailsOptionExerciseFragmentTest {
    private StandInOrders m_standIn;

    @Before
    public void setUp() throws Exception {
        control.AppConfig.getRecordManager().recordsByKey.clear();
        control.AppConfig.getRecordManager().recordsByServerId.clear();
        m_standIn = new StandInOrders();
        option(900201, 3, 2);
        option(900202, 8, 2);
        option(900203, 3, 0);
    }

    @After
    public void tearDown() {
        m_standIn.stop();
    }

    @Test
    public void sectionShowsOnlyForAHeldOptionCloseToItsLastTradingDay() throws Exception {
        ContractDetailsOptionExerciseFragment threeDays = open(900201);
        assertTrue(LoginTestSupport.waitFor(() -> threeDays.getView().getVisibility() == View.VISIBLE));
        String days = BaseUIUtil.wrapForUiDirection("3");
        String expected = LanguageUtil.isEnglish()
                ? AndroidResources.getFormattedString(R.string.OPTION_EXERCISE_CD_SECTION_HEADER_IN_DAYS, days)
                : AndroidResources.getFormattedString(R.string.OPTION_EXERCISE_CD_SECTION_HEADER_IN_DAYS_NON_ENGLISH, days);
        assertEquals(expected, ((TextView) threeDays.getView().findViewById(R.id.section_header)).getText().toString());
        assertEquals(View.VISIBLE, threeDays.getView().findViewById(R.id.exercise_it).getVisibility());

        ContractDetailsOptionExerciseFragment eightDays = open(900202);
        ContractDetailsOptionExerciseFragment notHeld = open(900203);
        assertTrue(LoginTestSupport.waitFor(() -> eightDays.getRecord() != null && notHeld.getRecord() != null
                && "3".equals(notHeld.getRecord().getCryptoPriceKey())));
        assertEquals(View.GONE, eightDays.getView().getVisibility());
        assertEquals(View.GONE, notHeld.getView().getVisibility());
    }

    /** An option with its days to the last trading day and the account's position in it (0: none). */
    private void option(int conid, int daysLeft, int position) {
        JsonObject contract = m_standIn.addContract(conid, "AAPL", "OPT", "SMART", "USD", "AAPL JAN 200 CALL");
        contract.addProperty("daysToLastTradingDay", daysLeft);
        m_standIn.addPrice(conid, 1.20, 1.15, 1.25, 1.10);
        if (position != 0) {
            JsonObject held = new JsonObject();
            held.addProperty("conid", conid);
            held.addProperty("position", position);
            held.addProperty("avgCost", 1.0);
            m_standIn.server.data.positions("U1234567").add(held);
        }
    }

    private static ContractDetailsOptionExerciseFragment open(int conid) {
        Bundle args = new Bundle();
        args.putParcelable("zenralio.contractdetails.data", ContractSelectedParcelable.fromQuote(new ConidEx(conid + "@SMART"), true));
        args.putString(SectionDescriptor.NAME, "OPTION_EXERCISE");
        args.putInt(SectionDescriptor.LAYOUT_ID, R.layout.contract_details_3_option_exercise_section);
        ContractDetailsOptionExerciseFragment section = new ContractDetailsOptionExerciseFragment();
        section.setArguments(args);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, section, "option_exercise").commitNow();
        return section;
    }
}
