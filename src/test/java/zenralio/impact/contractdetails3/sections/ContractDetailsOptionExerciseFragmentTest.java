/*
 * Adds an option to the test server's data before login: conid 900201, an IBM call with
 * daysToLastTradingDay 3, with prices, a position of 2 in account U1234567, and a demo watchlist
 * "Options" holding only it. The test then logs in, opens the main screen on the quotes fragment,
 * taps the IBM row and builds the details screen from the intent that tap started. It waits until
 * the OPTION_EXERCISE section is visible and checks that its header shows the days left and that
 * the exercise action is visible. tearDown closes the main screen and clears the session and the
 * record maps, so none of this state reaches the next test.
 */
package zenralio.impact.contractdetails3.sections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.bridge.SessionManager;
import app.resources.AndroidResources;
import stubs.server.TradingServer;
import zenralio.activity.contractdetails4.ContractDetailsActivity4;
import zenralio.activity.login.LoginTestSupport;
import zenralio.activity.main.RootContainerActivity;
import zenralio.activity.quotes.QuotesFragment;
import zenralio.activity.quotes.QuotesFragmentTest;
import zenralio.app.R;
import zenralio.shared.util.BaseUIUtil;

/**
 * From the start: the option exercise section of the "3" details is a section of the contract
 * details' overview (options): a watchlist option the account holds, 3 calendar days before its
 * last trading day, shows the section with the days left and its exercise action.
 */
@RunWith(RobolectricTestRunner.class)
public class ContractDetailsOptionExerciseFragmentTest {
    /**
     * Kept in a field so that tearDown can destroy the main screen even when the test fails before
     * its end.
     */
    private ActivityController<RootContainerActivity> m_main;

    @After
    public void tearDown() {
        // the main screen's watchlist subscription (kept under the main screen's key) is not the next test's
        if (m_main != null) {
            m_main.get().finish();
            // Runs the rest of the lifecycle down to destroy, so the screen drops what it set up
            // on create.
            m_main.pause().stop().destroy();
        }
        SessionManager.instance().logout();
        // the held option's records are not the next test's
        control.AppConfig.instance().reset();
        // Both record maps are emptied; clearing only one would leave the option's records
        // reachable by the other key.
        control.AppConfig.getRecordManager().recordsByKey.clear();
        control.AppConfig.getRecordManager().recordsByServerId.clear();
    }

    @Test
    public void heldOptionCloseToItsLastTradingDayShowsTheSection() throws Exception {
        // The server's data is changed below before the login, so the session loads the added
        // option, position and watchlist.
        TradingServer server = LoginTestSupport.startServer();
        JsonObject option = JsonParser.parseString("{\"conid\":900201,\"symbol\":\"IBM\",\"secType\":\"OPT\",\"exchange\":\"SMART\","
                + "\"currency\":\"USD\",\"description\":\"IBM JAN 200 CALL\",\"daysToLastTradingDay\":3}").getAsJsonObject();
        server.data.root.getAsJsonArray("contracts").add(option);
        server.data.root.getAsJsonObject("prices").add("900201",
                JsonParser.parseString("{\"last\":1.2,\"bid\":1.15,\"ask\":1.25,\"close\":1.1}"));
        server.data.positions("U1234567").add(JsonParser.parseString("{\"conid\":900201,\"position\":2,\"avgCost\":1.0}"));
        // Clears the saved watchlists, so the demo user's list is the "Options" one set up on the
        // next line.
        server.data.savedWatchlists.clear();
        server.data.root.getAsJsonObject("watchlists").add("demo", JsonParser.parseString("[{\"name\":\"Options\",\"conids\":[900201]}]"));
        // The quote manager is reached through instance() and outlives a test, so its page list is
        // emptied before the main screen loads.
        quotes.QuoteManager.instance().setPages(new java.util.ArrayList<>());

        // logInAsDemo returns the intent for the main screen; the extra makes the quotes fragment
        // its root.
        Intent mainIntent = LoginTestSupport.logInAsDemo().putExtra("zenralio.root.fragment", QuotesFragment.class);
        m_main = Robolectric.buildActivity(RootContainerActivity.class, mainIntent).setup();
        RootContainerActivity main = m_main.get();
        QuotesFragmentTest.tapRow(main, "IBM");
        // The row tap starts the details for a result, so that started intent is read and used to
        // build the details screen.
        ActivityController<ContractDetailsActivity4> details = Robolectric.buildActivity(ContractDetailsActivity4.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup();

        // Both parts are needed: section() returns a fragment only once it has a view, and the
        // section may exist while still hidden.
        assertTrue(LoginTestSupport.waitFor(() -> section(details.get()) != null
                && section(details.get()).getView().getVisibility() == View.VISIBLE));
        View view = section(details.get()).getView();
        // The header is the days-left format filled with "3", which is the daysToLastTradingDay
        // set above, wrapped for the UI's text direction.
        assertEquals(AndroidResources.getFormattedString(R.string.OPTION_EXERCISE_CD_SECTION_HEADER_IN_DAYS, BaseUIUtil.wrapForUiDirection("3")),
                ((TextView) view.findViewById(R.id.section_header)).getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.exercise_it).getVisibility());
        // The details screen is not in a field, so it is closed here and not by tearDown.
        details.get().finish();
        details.pause().stop().destroy();
    }

    /**
     * Looks in each top-level fragment's child manager for the section's tag. It returns the first
     * match that has a view, or null while none has one, which is what waitFor polls on.
     */
    private static Fragment section(ContractDetailsActivity4 details) {
        for (Fragment tab : details.getSupportFragmentManager().getFragments()) {
            Fragment section = tab.getChildFragmentManager().findFragmentByTag("cd4_section_OPTION_EXERCISE");
            if (section != null && section.getView() != null) {
                return section;
            }
        }
        return null;
    }
}
