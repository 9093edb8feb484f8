package zenralio.activity.quotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.bridge.SessionManager;
import app.contracts2.ConidEx;
import scanresult.ScannerResult;
import stubs.server.TradingServer;
import zenralio.activity.liveorders.LiveOrdersTest;
import zenralio.activity.login.LoginTestSupport;
import zenralio.activity.main.RootContainerActivity;
import zenralio.app.R;

/**
 * J29: a scanner's results open as a quotes page with a row per contract; "save as watchlist"
 * stores the results as a new watchlist on the server and says so; "add to monitor" stores the
 * scanner as a page of the watchlist screen and opens that screen, whose scanner page lists the
 * scanner's results; without a connection saving fails with its reason.
 */
@RunWith(RobolectricTestRunner.class)
public class QuotesFromScannerActivityTest {

    @After
    public void tearDown() {
        SessionManager.instance().logout();
    }

    @Test
    public void scannerResultsShowAsQuotesAndAreSavedAsAWatchlist() throws Exception {
        TradingServer server = LoginTestSupport.startServer();
        server.data.savedWatchlists.clear();
        quotes.QuoteManager.instance().setPages(new ArrayList<>());
        LiveOrdersTest.login();
        // TSLA's prices come late, after the scanner's results have renewed the watchlist's page:
        // only a page whose rows stay subscribed shows them
        final stubs.server.MarketDataHandler prices = new stubs.server.MarketDataHandler();
        server.register(mktdata.MarketRequest.MESSAGE_TYPE, (client, m) -> new Thread(() -> {
            try {
                Thread.sleep(m.get(app.brarovia.FieldTags.CONIDEX.getKey()).startsWith("76792991") ? 1500 : 0);
                prices.handle(client, m);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }).start());
        ScannerResult result = new ScannerResult() {
            @Override public List<ConidEx> contracts() {
                return Arrays.asList(new ConidEx("76792991@NASDAQ"), new ConidEx("265598@NASDAQ"));
            }
            @Override public String title() { return "Top gainers"; }
            @Override public String scannerId() { return "TOP_PERC_GAIN"; }
            @Override public boolean isReadOnly() { return true; }
        };
        Intent intent = QuotesFromScannerActivity.createStartIntent(RuntimeEnvironment.getApplication(), result, false);
        QuotesFromScannerActivity screen = Robolectric.buildActivity(QuotesFromScannerActivity.class, intent).setup().get();

        String[] shown = new String[1];
        boolean listed = LoginTestSupport.waitFor(() -> {
            shown[0] = QuotesFragmentTest.texts(screen.findViewById(android.R.id.content), new StringBuilder()).toString();
            return shown[0].contains("TSLA|248.5|") && shown[0].contains("AAPL|192.35|");
        });
        assertTrue(shown[0], listed);
        // under the filled rows the fake row shows neither loading, nor add, nor the empty text
        for (int id : new int[] {R.id.FAKE_ROW_LOADING, R.id.FAKE_ROW_ADD, R.id.FAKE_ROW_EMPTY}) {
            assertEquals(android.view.View.GONE, screen.findViewById(id).getVisibility());
        }

        screen.findViewById(R.id.save_symbols).performClick();
        assertTrue(LoginTestSupport.waitFor(() -> page(server, "Top gainers", "W") != null));
        JsonArray rows = page(server, "Top gainers", "W").getAsJsonArray("rows");
        assertEquals(2, rows.size());
        assertTrue(rows.toString(), rows.get(0).getAsString().contains("76792991"));
        assertTrue(LoginTestSupport.waitFor(() -> QuotesFragmentTest.texts(screen.findViewById(R.id.coordinator), new StringBuilder())
                .toString().contains("Top gainers added as a watchlist")));

        screen.findViewById(R.id.add_to_monitor).performClick();
        assertTrue(LoginTestSupport.waitFor(() -> page(server, "Top gainers", "S") != null));
        assertTrue(page(server, "Top gainers", "S").get("readOnly").getAsBoolean());
        Intent[] started = new Intent[1];
        assertTrue(LoginTestSupport.waitFor(() -> (started[0] = shadowOf(screen).getNextStartedActivity()) != null));
        Intent root = started[0];
        assertEquals(zenralio.activity.base.CollapseManager.createRootIntent(screen).getComponent(), root.getComponent());

        // the watchlist screen lists the scanner's page; shown, it lists the scanner's results, best first
        RootContainerActivity main = Robolectric.buildActivity(RootContainerActivity.class, root).setup().get();
        assertTrue(LoginTestSupport.waitFor(() -> main.fragment() instanceof QuotesFragment));
        ViewGroup tabs = main.findViewById(R.id.quotes_tabs);
        assertTrue(LoginTestSupport.waitFor(() -> tabs.getChildCount() >= 2));
        tabs.getChildAt(tabs.getChildCount() - 1).performClick();
        boolean ranked = LoginTestSupport.waitFor(() -> {
            shown[0] = QuotesFragmentTest.texts(main.findViewById(R.id.quotes_list), new StringBuilder()).toString();
            return shown[0].matches("AAPL\\|.*MSFT\\|.*SPY\\|.*TSLA\\|.*");
        });
        assertTrue(shown[0], ranked);

        // without a connection the results are not saved, and the snackbar tells why
        SessionManager.instance().logout();
        screen.findViewById(R.id.save_symbols).performClick();
        assertTrue(LoginTestSupport.waitFor(() -> QuotesFragmentTest.texts(screen.findViewById(R.id.coordinator), new StringBuilder())
                .toString().contains("not connected")));
    }

    /** The user's page on the server with the name and type code, or null. */
    private static JsonObject page(TradingServer server, String name, String type) {
        synchronized (server.data) {
            JsonArray pages = server.data.savedWatchlists.get("demo");
            if (pages != null) {
                for (JsonElement e : pages) {
                    JsonObject p = e.getAsJsonObject();
                    if (name.equals(p.get("name").getAsString()) && type.equals(p.get("type").getAsString())) {
                        return p;
                    }
                }
            }
            return null;
        }
    }
}
