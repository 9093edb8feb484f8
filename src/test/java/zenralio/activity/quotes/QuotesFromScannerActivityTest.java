package zenralio.activity.quotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.bridge.SessionManager;
import stubs.server.TradingServer;
import zenralio.activity.login.LoginTestSupport;
import zenralio.activity.main.RootContainerActivity;
import zenralio.app.R;

/**
 * The page menu's Scanner opens the scanner library, whose picked scanner's results open as a
 * quotes page with a row per contract; "save as watchlist" stores the results (each row with its
 * symbol and type) as a new watchlist on the server and says so; "add to monitor" stores the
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
        stubs.server.WebAppPages.startDefault();
        ssoserver.RestWebAppSsoParamsMgr.clear();
        ssoserver.RestWebAppSsoParamsMgr.setSource(SessionManager.instance()::requestSsoParams);
        RootContainerActivity start = Robolectric.buildActivity(RootContainerActivity.class,
                LoginTestSupport.logInAsDemo().putExtra("zenralio.root.fragment", QuotesFragment.class)).setup().get();
        assertTrue(LoginTestSupport.waitFor(() -> start.fragment() instanceof QuotesFragment));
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
        // page menu, Scanner: the scanner library's page, whose picked scanner comes back as its result
        QuotesFragmentTest.pageMenuItem(start, R.string.SCANNER);
        zenralio.activity.ccpcloud.WatchlistLibraryWebAppActivity library = Robolectric.buildActivity(
                zenralio.activity.ccpcloud.WatchlistLibraryWebAppActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
        library.fragment().getOrCreateSubscription().onMessageFromWebApp("{\"action\":\"result\",\"data\":{\"id\":\"TOP_PERC_GAIN\","
                + "\"title\":\"Top gainers\",\"readOnly\":true,\"conids\":[\"76792991@NASDAQ\",\"265598@NASDAQ\"]}}");
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        QuotesFromScannerActivity screen = Robolectric.buildActivity(QuotesFromScannerActivity.class,
                shadowOf(library).getNextStartedActivity()).setup().get();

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
        // each saved row names its contract's symbol and type, from its record
        assertTrue(rows.toString(), rows.get(0).getAsString().startsWith("76792991@NASDAQ|TSLA|STK"));
        assertTrue(rows.toString(), rows.get(1).getAsString().startsWith("265598@NASDAQ|AAPL|STK"));
        assertTrue(LoginTestSupport.waitFor(() -> QuotesFragmentTest.texts(screen.findViewById(R.id.coordinator), new StringBuilder())
                .toString().contains("Top gainers added as a watchlist")));

        screen.findViewById(R.id.add_to_monitor).performClick();
        assertTrue(LoginTestSupport.waitFor(() -> page(server, "Top gainers", "S") != null));
        assertTrue(page(server, "Top gainers", "S").get("readOnly").getAsBoolean());
        // the results' screen, opened from the library, collapses back to the watchlist screen, which lists the
        // scanner's page; shown, it lists the scanner's results, best first
        assertTrue(LoginTestSupport.waitFor(screen::isFinishing));
        RootContainerActivity main = start;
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
