package zenralio.shared.persistent;

import static org.junit.Assert.assertFalse;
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

import java.util.ArrayList;
import java.util.Collections;

import app.bridge.SessionManager;
import app.bridge.SubscriptionManager;
import app.contracts2.ConidEx;
import contract.ContractDetailsBuilder;
import quotes.QuoteManager;
import zenralio.activity.login.LoginActivity;
import zenralio.activity.login.LoginTestSupport;
import zenralio.activity.main.RootContainerActivity;
import zenralio.activity.quotes.QuotesFragment;
import zenralio.activity.quotes.QuotesFragmentTest;
import zenralio.app.R;

/** The user's watchlist pages kept on the device come back after a restart of the app, instead of the server's; each user's own. */
@RunWith(RobolectricTestRunner.class)
public class WatchlistPagesRestartTest {

    @After
    public void tearDown() {
        SessionManager.instance().logout();
        QuoteManager.instance().setPages(new ArrayList<>());
        // the main screen's subscription keeps the page tracker with this test's page
        SubscriptionManager.subscriptions.clear();
    }

    @Test
    public void pagesKeptOnTheDeviceSurviveARestart() throws Exception {
        // the server keeps its own watchlist ("My Watchlist", four rows); the device keeps the user's page, in demo's storage
        LoginTestSupport.startServer().data.savedWatchlists.clear();
        UserPersistentStorage.init("demo", RuntimeEnvironment.getApplication());
        QuoteManager.instance().setPages(Collections.singletonList(new PersistentQuotePage("mine", "Mine", null, false,
                Collections.singletonList(new ContractDetailsBuilder(new ConidEx("272093@NASDAQ"), "MSFT", "STK", "Microsoft")))));

        // restart: a new process keeps no screen state; the settings file is read again and the pages are loaded from it
        SubscriptionManager.subscriptions.clear();
        PersistentSettings.init(RuntimeEnvironment.getApplication());
        UserPersistentStorage.init(null, RuntimeEnvironment.getApplication());
        QuoteManager.instance().load();
        // another user logging in first sees its own pages, not demo's
        final RootContainerActivity classic = loginToWatchlist("classic");
        assertTrue(LoginTestSupport.waitFor(() -> rows(classic).contains("EUR.USD|")));
        assertFalse(rows(classic).contains("MSFT"));
        SessionManager.instance().logout();
        final RootContainerActivity main = loginToWatchlist("demo");
        assertTrue(LoginTestSupport.waitFor(() -> rows(main).contains("MSFT|415.2|")));
        assertFalse(rows(main).contains("AAPL"));
        assertTrue(QuotesFragmentTest.texts(main.findViewById(R.id.quotes_tabs), new StringBuilder()).toString().contains("Mine"));
    }

    private static RootContainerActivity loginToWatchlist(String user) throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.usernameField)).setText(user);
        ((EditText) login.findViewById(R.id.passwordField)).setText("demo123");
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        login.findViewById(R.id.loginButton).performClick();
        assertTrue(LoginTestSupport.waitFor(login::isFinishing));
        final Intent mainIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                .putExtra("zenralio.root.fragment", QuotesFragment.class);
        return Robolectric.buildActivity(RootContainerActivity.class, mainIntent).setup().get();
    }

    private static String rows(RootContainerActivity main) {
        return main.findViewById(R.id.quotes_list) == null ? ""
                : QuotesFragmentTest.texts(main.findViewById(R.id.quotes_list), new StringBuilder()).toString();
    }
}
