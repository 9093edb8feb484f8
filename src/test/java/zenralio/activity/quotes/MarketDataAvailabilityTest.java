/*
 * Turns on a feature flag for the demo user and intercepts market-data requests to learn each
 * contract's client session and server id. It then pushes delayed updates through that session.
 * The first delayed AAPL update must raise an alert, and accepting it stores one allowed entry in
 * PersistentStore. The next delayed update then only changes the row. setUp clears the
 * subscription caches and saves the user's features so that tearDown can restore them and register
 * the default market-data handler again.
 */
package zenralio.activity.quotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.brarovia.FieldTags;
import app.bridge.SessionManager;
import app.contracts2.ConidEx;
import control.AppConfig;
import mktdata.MarketRequest;
import stubs.server.ClientSession;
import stubs.server.MarketDataHandler;
import stubs.server.ServerMessage;
import stubs.server.TradingServer;
import zenralio.activity.login.LoginTestSupport;
import zenralio.activity.main.RootContainerActivity;
import zenralio.app.R;
import zenralio.shared.persistent.PersistentStore;

/**
 * Where the session's login grants the question ("snapshotPrompt"), a delayed row of the watchlist asks
 * whether to take delayed data; the answer is stored per contract and market, so the row is not asked about again.
 */
@RunWith(RobolectricTestRunner.class)
public class MarketDataAvailabilityTest {

    private TradingServer server;
    /**
     * Holds the demo user's original features string so tearDown can put it back.
     */
    private String features;

    @Before
    public void setUp() throws Exception {
        server = LoginTestSupport.startServer();
        // the screens and records of earlier tests (kept by the data hub) would not be subscribed anew
        app.bridge.SubscriptionManager.subscriptions.clear();
        // With records of earlier tests left in the router's maps, no new MarketRequest would
        // reach the server and subscribed would stay empty.
        AppConfig.instance().getSubscriptionRouter().recordsByKey.clear();
        AppConfig.instance().getSubscriptionRouter().recordsByServerId.clear();
        server.data.savedWatchlists.clear();
        quotes.QuoteManager.instance().setPages(new java.util.ArrayList<>());
        features = server.data.user("demo").get("features").getAsString();
    }

    @After
    public void tearDown() {
        SessionManager.instance().logout();
        server.data.user("demo").addProperty("features", features);
        // Registers the default handler again, in place of the intercepting one that the test
        // installs.
        MarketDataHandler.register(server);
    }

    @Test
    public void aDelayedRowOfTheWatchlistAsksOnce() throws Exception {
        server.data.user("demo").addProperty("features", "snapshotPrompt=1");
        // A concurrent map, because waitFor reads it from the test thread while the server's
        // handler writes it.
        final Map<Long, Object[]> subscribed = new ConcurrentHashMap<>();
        final MarketDataHandler snapshots = new MarketDataHandler();
        // Records the conid with the client session and server id, then passes the request on so
        // that normal snapshots still flow.
        server.register(MarketRequest.MESSAGE_TYPE, (client, m) -> {
            subscribed.put((long) new ConidEx(m.get(FieldTags.CONIDEX.getKey())).conid(),
                    new Object[] {client, m.get(FieldTags.SERVER_ID.getKey())});
            snapshots.handle(client, m);
        });
        // The extra makes QuotesFragment the main screen's root fragment.
        final Intent mainIntent = LoginTestSupport.logInAsDemo().putExtra("zenralio.root.fragment", QuotesFragment.class);
        // Cleared before the main screen is built, so no answer stored by an earlier test
        // suppresses the question.
        PersistentStore.getInstance().dataAvailability.items.clear();
        final RootContainerActivity main = Robolectric.buildActivity(RootContainerActivity.class, mainIntent).setup().get();
        assertTrue(LoginTestSupport.waitFor(() -> main.fragment() instanceof BaseQuotesFragment));
        // The conid comes from the server's own contract data, the same key the handler stores
        // requests under.
        final long aapl = server.data.contractBySymbol("AAPL").get("conid").getAsLong();
        assertTrue(LoginTestSupport.waitFor(() -> subscribed.containsKey(aapl)));
        // (the first login of a run may show the setup survey sheet; the question is an alert)
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);

        sendDelayed(subscribed.get(aapl), "193.45");
        assertTrue(LoginTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()));
        final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Only delayed market data is available for AAPL. Show delayed data?",
                ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The positive button accepts delayed data; the answer is then stored as one
        // DataAvailabilityItem whose isAllowed is true.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(1, PersistentStore.getInstance().dataAvailability.items.size());
        assertTrue(((zenralio.shared.persistent.DataAvailabilityItem) PersistentStore.getInstance().dataAvailability.items.get(0)).isAllowed());

        // the stored answer holds: the next delayed update asks nothing
        sendDelayed(subscribed.get(aapl), "193.5");
        // Waiting for the row to show 193.5 ensures the second update has been handled before the
        // test checks that the latest dialog is still the first, now closed, one.
        assertTrue(LoginTestSupport.waitFor(() -> QuotesFragmentTest.texts(main.findViewById(R.id.quotes_list),
                new StringBuilder()).toString().contains("AAPL|193.5|")));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() == dialog && !dialog.isShowing());
    }

    /** The server marks the record's data delayed (with a new last price, so the row hears of the change). */
    private static void sendDelayed(Object[] session, String last) throws Exception {
        ((ClientSession) session[0]).send(new ServerMessage(MarketRequest.MESSAGE_TYPE)
                .put(FieldTags.SERVER_ID.getKey(), session[1])
                .put(FieldTags.LAST.getKey(), last)
                .put(FieldTags.MARKET_DATA.getKey(), "D"));
    }
}
