package app.bridge;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import quotes.QuoteManager;
import stubs.server.TradingServer;
import zenralio.activity.login.LoginActivity;
import zenralio.activity.login.LoginTestSupport;
import zenralio.activity.main.RootContainerActivity;
import zenralio.activity.quotes.QuotesFragment;
import zenralio.activity.quotes.QuotesFragmentTest;
import zenralio.app.R;

/** After the connection drops the app logs in again and the screens subscribe anew, so the watchlist shows the server's current prices. */
@RunWith(RobolectricTestRunner.class)
public class ResubscribeAfterReconnectTest {
    /**
     * Kept so tearDown can restore the shared price; it stays null if the test fails before
     * changing it.
     */
    private JsonObject aaplPrice;

    @After
    public void tearDown() {
        if (aaplPrice != null) {
            aaplPrice.addProperty("last", "192.35");
        }
        SessionManager.instance().logout();
    }

    @Test
    public void theWatchlistIsSubscribedAgainAfterAReconnect() throws Exception {
        final TradingServer server = LoginTestSupport.startServer();
        // Saved watchlists, registered subscriptions and quote pages are emptied so only this
        // screen's state counts.
        server.data.savedWatchlists.clear();
        SubscriptionManager.subscriptions.clear();  // none of other tests' screens
        QuoteManager.instance().setPages(new ArrayList<>());
        final Intent mainIntent = LoginTestSupport.logInAsDemo()
                .putExtra("zenralio.root.fragment", QuotesFragment.class);
        final RootContainerActivity main = Robolectric.buildActivity(RootContainerActivity.class, mainIntent).setup().get();
        assertTrue(LoginTestSupport.waitFor(() -> rows(main).contains("AAPL|192.35|")));

        // the price moves while the connection is down
        aaplPrice = server.data.price(server.data.contractBySymbol("AAPL").get("conid").getAsLong());
        // This is the object the server serves, so setting last here changes what a fresh
        // subscription receives.
        aaplPrice.addProperty("last", "193.45");
        // Dropping every client forces the app through a reconnect and a new login.
        server.dropClients();

        assertTrue(LoginTestSupport.waitFor(() -> rows(main).contains("AAPL|193.45|")));
        assertTrue(rows(main).contains("MSFT|415.2|"));
    }

    /**
     * Flattens the list's texts into one string of rows such as "AAPL|192.35|". Before the list
     * exists it returns an empty string, so the waits keep polling.
     */
    private static String rows(RootContainerActivity main) {
        return main.findViewById(R.id.quotes_list) == null ? ""
                : QuotesFragmentTest.texts(main.findViewById(R.id.quotes_list), new StringBuilder()).toString();
    }
}
