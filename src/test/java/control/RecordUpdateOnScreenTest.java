/*
 * Logs in as the demo user against the stub trading server, opens the quotes screen and waits
 * until the AAPL row shows its snapshot price. A wrapping handler for market requests records, for
 * each conid, the client session and server id of the subscription, then hands the request to a
 * MarketDataHandler for the snapshot. The test pushes a later message through that session with
 * only the server id and a new last price, and checks that the AAPL row changes while the MSFT row
 * keeps its value. tearDown logs out and calls MarketDataHandler.register on the server again.
 */
package control;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.brarovia.FieldTags;
import app.bridge.SessionManager;
import app.contracts2.ConidEx;
import mktdata.MarketRequest;
import stubs.server.ClientSession;
import stubs.server.MarketDataHandler;
import stubs.server.ServerMessage;
import stubs.server.TradingServer;
import zenralio.activity.login.LoginActivity;
import zenralio.activity.login.LoginTestSupport;
import zenralio.activity.main.RootContainerActivity;
import zenralio.activity.quotes.QuotesFragment;
import zenralio.activity.quotes.QuotesFragmentTest;
import zenralio.app.R;

/** A market-data update that the server sends after the first snapshot reaches the watchlist row of its record. */
@RunWith(RobolectricTestRunner.class)
public class RecordUpdateOnScreenTest {
    private TradingServer server;

    @After
    public void tearDown() {
        SessionManager.instance().logout();
        if (server != null) {
            MarketDataHandler.register(server);
        }
    }

    @Test
    public void laterUpdateOfARecordReachesTheSubscribedScreen() throws Exception {
        server = LoginTestSupport.startServer();
        server.data.savedWatchlists.clear();
        quotes.QuoteManager.instance().setPages(new java.util.ArrayList<>());
        // the screens and records of earlier tests (kept by the data hub) would not be subscribed anew
        app.bridge.SubscriptionManager.subscriptions.clear();
        // Emptying both record maps makes the AAPL record new, so its request reaches the handler
        // below.
        AppConfig.instance().getSubscriptionRouter().recordsByKey.clear();
        AppConfig.instance().getSubscriptionRouter().recordsByServerId.clear();
        // the session and server id of each record the app subscribes, by conid
        final Map<Long, Object[]> subscribed = new ConcurrentHashMap<>();
        final MarketDataHandler snapshots = new MarketDataHandler();
        server.register(MarketRequest.MESSAGE_TYPE, (client, m) -> {
            // Keyed by the conid from the request's conidex; a later request for the same conid
            // replaces the entry.
            subscribed.put((long) new ConidEx(m.get(FieldTags.CONIDEX.getKey())).conid(),
                    new Object[] {client, m.get(FieldTags.SERVER_ID.getKey())});
            snapshots.handle(client, m);
        });
        final Intent mainIntent = LoginTestSupport.logInAsDemo()
                .putExtra("zenralio.root.fragment", QuotesFragment.class);
        final RootContainerActivity main = Robolectric.buildActivity(RootContainerActivity.class, mainIntent).setup().get();
        // rows joins the list's texts as "symbol|price|"; waitFor keeps polling until the
        // condition holds or returns false.
        assertTrue(LoginTestSupport.waitFor(() -> rows(main).contains("AAPL|192.35|")));

        // the descriptor file of the login names the column of each price tag
        assertTrue(LoginTestSupport.waitFor(() -> column.WebAppColumnsDescriptorWrapper.instance() != null
                && column.WebAppColumnsDescriptorWrapper.instance().mktDataFieldFor(FieldTags.LAST.getId()) != null));
        final long aapl = server.data.contractBySymbol("AAPL").get("conid").getAsLong();
        // Waits until the AAPL record's request has reached the server, so its session and server
        // id are stored.
        assertTrue("the row's record is subscribed", LoginTestSupport.waitFor(() -> subscribed.containsKey(aapl)));
        // Element 0 is the client session and element 1 the server id; the update carries only
        // that id and LAST, and the app must route it to the record by the id.
        final Object[] session = subscribed.get(aapl);
        ((ClientSession) session[0]).send(new ServerMessage(MarketRequest.MESSAGE_TYPE)
                .put(FieldTags.SERVER_ID.getKey(), session[1])
                .put(FieldTags.LAST.getKey(), "193.45"));

        assertTrue(LoginTestSupport.waitFor(() -> rows(main).contains("AAPL|193.45|")));
        // MSFT keeps its snapshot price, so the update changed only the record it was sent for.
        assertTrue(rows(main).contains("MSFT|415.2|"));
    }

    /**
     * Returns "" until the list view exists, so waitFor keeps polling instead of failing.
     */
    private static String rows(RootContainerActivity main) {
        return main.findViewById(R.id.quotes_list) == null ? ""
                : QuotesFragmentTest.texts(main.findViewById(R.id.quotes_list), new StringBuilder()).toString();
    }
}
