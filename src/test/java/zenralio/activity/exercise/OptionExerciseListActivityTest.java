/*
 * Checks the option exercise list and its expiry filter against a trading server seeded with two
 * option positions. setUp starts the server, adds one option expiring in 3 days and one in 60
 * days, and logs in as the demo user; tearDown logs out and stops the server. The test opens
 * OptionExerciseListActivity, waits for both rows, runs the second config item to keep only the
 * near expiry, then runs the first to show both again. addOption and waitFor are package-visible
 * so OptionExerciseListFragmentTest reuses them.
 */
package zenralio.activity.exercise;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import zenralio.app.R;

/**
 * List: the option exercise list shows the account's option positions only (the stand-in's
 * option-exercise portfolio); its "Expiring soon" filter keeps the options expiring within the
 * user's days (10 by default), "All options" shows them all again.
 */
@RunWith(RobolectricTestRunner.class)
public class OptionExerciseListActivityTest {
    /**
     * Created in setUp and stopped in tearDown, so each test gets its own server.
     */
    private stubs.server.TradingServer server;

    @Before
    public void setUp() throws Exception {
        server = zenralio.activity.login.LoginTestSupport.startServer();
        // The two offsets sit on either side of the 10-day default window: 3 days falls inside it,
        // 60 days outside.
        addOption(server, 90000001, "AAPL 3D CALL", 3);
        addOption(server, 90000002, "AAPL 60D CALL", 60);
        // The options are added before logging in, so they are already in the server data when the
        // session starts.
        zenralio.activity.login.LoginTestSupport.logInAsDemo();
    }

    @After
    public void tearDown() {
        // The session is ended before its server is stopped.
        app.bridge.SessionManager.instance().logout();
        server.stop();
    }

    @Test
    public void listsTheOptionPositionsAndFiltersTheExpiringOnes() throws Exception {
        OptionExerciseListActivity activity = Robolectric.buildActivity(OptionExerciseListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.portfolio_positions);
        // Rows load asynchronously, so the count is polled until both positions are bound.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("AAPL 3D CALL|AAPL 60D CALL", symbols(list));

        // Item 1 is the "Expiring soon" filter; running its action re-filters the list, which is
        // why the count is polled again.
        activity.configItemsList().get(1).getAction().run();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("AAPL 3D CALL", symbols(list));

        // Item 0 is "All options", which brings back the 60-day option.
        activity.configItemsList().get(0).getAction().run();
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(2, list.getAdapter().getItemCount());
    }

    /**
     * Adds an OPT contract and a matching position (2 contracts, average cost 3.1) under the
     * account key, both linked by conid. The expiry is the current date plus expiresInDays, with
     * Calendar rolling over month and year ends: on day D it is written as D+3 in yyyyMMdd form.
     */
    static void addOption(stubs.server.TradingServer server, long conid, String symbol, int expiresInDays) {
        Calendar expiry = Calendar.getInstance();
        expiry.add(Calendar.DAY_OF_YEAR, expiresInDays);
        JsonObject contract = new JsonObject();
        contract.addProperty("conid", conid);
        contract.addProperty("symbol", symbol);
        contract.addProperty("secType", "OPT");
        contract.addProperty("exchange", "SMART");
        contract.addProperty("currency", "USD");
        contract.addProperty("description", symbol);
        // Locale.US keeps the formatted digits ASCII whatever the device's default locale.
        contract.addProperty("expiry", new SimpleDateFormat("yyyyMMdd", Locale.US).format(expiry.getTime()));
        server.data.root.getAsJsonArray("contracts").add(contract);
        JsonObject position = new JsonObject();
        position.addProperty("conid", conid);
        position.addProperty("position", 2);
        position.addProperty("avgCost", 3.1);
        server.data.root.getAsJsonObject("positions").getAsJsonArray("U1234567").add(position);
    }

    private static String symbols(RecyclerView list) {
        // A fixed measure and layout make the RecyclerView create its child views; without a
        // layout pass getChildCount would stay 0.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            // A '|' goes before every symbol after the first, so two rows read "first|second" and
            // one row has no separator.
            shown.append(i > 0 ? "|" : "").append(((TextView) list.getChildAt(i).findViewById(R.id.portfolio_row_symbol)).getText());
        }
        return shown.toString();
    }

    /**
     * Delegates to the shared login helper's polling, so both list tests wait the same way.
     */
    static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        zenralio.activity.login.LoginTestSupport.waitFor(condition);
    }
}
