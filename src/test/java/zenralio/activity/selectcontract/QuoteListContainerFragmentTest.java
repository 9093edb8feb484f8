/*
 * Tests where a pick made in the contract search goes, each test after a real login against the
 * local test server. In the first test the search is opened with the router's search intent. A
 * tapped result starts the details screen and finishes the search, and a second search built from
 * the same intent lists the pick among its recent searches. In the second test the watchlist menu
 * starts the search for a result, and the result is handed back to the main screen by hand. The
 * new row must then show its prices, reach the server's saved watchlists and be among the pages
 * read back from storage.
 */
package zenralio.activity.selectcontract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import app.android.ServiceLocator;
import app.bridge.SessionManager;
import app.resources.AndroidResources;
import zenralio.activity.login.LoginActivity;
import zenralio.activity.login.LoginTestSupport;
import zenralio.activity.main.RootContainerActivity;
import zenralio.activity.quotes.QuotesFragment;
import zenralio.activity.quotes.QuotesFragmentTest;
import zenralio.app.R;
import zenralio.shared.activity.configmenu.PageConfigContext;

/**
 * Search history (and the pick is routed on): the contract search opened through the router
 * shows the empty state while nothing was picked; a contract picked from the results opens its
 * details, closes the search and is listed under the recent searches when the search is opened again.
 */
@RunWith(RobolectricTestRunner.class)
public class QuoteListContainerFragmentTest {

    @After
    public void tearDown() {
        // Logging out keeps one test's login from carrying into the next.
        SessionManager.instance().logout();
    }

    @Test
    public void aPickedContractIsListedAmongTheRecentSearches() throws Exception {
        LoginTestSupport.startServer();
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.usernameField)).setText("demo");
        ((EditText) login.findViewById(R.id.passwordField)).setText("demo123");
        login.findViewById(R.id.loginButton).performClick();
        assertTrue(LoginTestSupport.waitFor(login::isFinishing));
        // The same intent builds both search screens, so the second screen is opened exactly as
        // the first was.
        final Intent open = new Intent(login, ServiceLocator.getActivityRouter().getSearchActivity());

        // The controller is kept so that this first screen can be destroyed before the second one
        // is built.
        final ActivityController<QueryContractActivity> first = Robolectric.buildActivity(QueryContractActivity.class, open).setup();
        final QueryContractActivity search = first.get();
        // nothing searched yet: the empty state of the recent searches
        assertEquals(View.VISIBLE, search.findViewById(R.id.no_results).getVisibility());
        assertEquals(AndroidResources.getString(R.string.NO_RECENT_SEARCHES),
                ((TextView) search.findViewById(R.id.no_result_message)).getText().toString());

        search.editor().setText("AAP");
        search.executeSearch();
        final RecyclerView list = search.findViewById(R.id.query_contract_list);
        assertTrue(LoginTestSupport.waitFor(() -> list.getAdapter().getItemCount() > 0));
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // a tap on the AAPL result
        View row = find(list, "AAPL");
        // The matched TextView need not hold the click listener. The loop climbs through its
        // parents to the first view that has one, which is the row the adapter made clickable.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        // This drops the intents started earlier, such as the main screen the login started. The
        // started activity read below is then the one the pick starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        row.performClick();
        // the pick opens the contract's details (once its record has its fields: ContractOpener waits for them)
        final Intent[] details = new Intent[1];
        // Both conditions are polled together, and the one-element array lets the lambda hand the
        // started intent out to the asserts.
        assertTrue(LoginTestSupport.waitFor(() -> search.isFinishing() && (details[0] = shadowOf(search).getNextStartedActivity()) != null));
        assertEquals(ServiceLocator.getActivityRouter().getContractDetailsActivity(false).getName(), details[0].getComponent().getClassName());
        // The first screen goes through pause, stop and destroy, so the recents check below sees
        // what is kept after that screen is gone.
        first.pause().stop().destroy();

        final QueryContractActivity again = (QueryContractActivity) Robolectric.buildActivity(QueryContractActivity.class, open).setup().get();
        final View recents = again.findViewById(R.id.query_contract_recents);
        assertTrue(LoginTestSupport.waitFor(() -> {
            // Each poll first runs the work posted to the main thread, then lays the recents out
            // again, so that rows which arrived since the last poll get views.
            ShadowLooper.idleMainLooper();
            recents.measure(0, 0);
            recents.layout(0, 0, 1000, 2000);
            return find(recents, "AAPL") != null;
        }));
        assertEquals(View.VISIBLE, again.findViewById(R.id.recent_header).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.no_results).getVisibility());
        // a tap on the recent row hands its contract on with its symbol, as a result row does
        final ViewGroup recentRows = recents.findViewById(R.id.quotes_list);
        for (int i = 0; i < recentRows.getChildCount(); i++) {
            final View r = recentRows.getChildAt(i);
            if (QuotesFragmentTest.texts(r, new StringBuilder()).toString().startsWith("AAPL|")) {
                final long t = android.os.SystemClock.uptimeMillis();
                // The tap is sent to the list itself as a down and an up event 50 ms apart, at x
                // 10 and 5 pixels below the row's top. The list's own touch handling then picks
                // the row.
                recentRows.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, r.getTop() + 5, 0));
                recentRows.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 10, r.getTop() + 5, 0));
            }
        }
        final Intent[] picked = new Intent[1];
        assertTrue(LoginTestSupport.waitFor(() -> again.isFinishing() && (picked[0] = shadowOf(again).getNextStartedActivity()) != null));
        assertEquals("AAPL", picked[0].getStringExtra("zenralio.activity.shortSymbol"));
    }

    /**
     * The pick goes back to its opener: the watchlist menu's "Add instrument" opens the search; the
     * contract picked there is added to the shown watchlist page and kept with the page.
     */
    @Test
    public void aContractPickedForTheWatchlistIsAddedToIt() throws Exception {
        // The subscription store is emptied first, so subscriptions left over from earlier tests'
        // screens play no part here.
        app.bridge.SubscriptionManager.subscriptions.clear();
        final stubs.server.TradingServer server = LoginTestSupport.startServer();
        // Both the server's saved watchlists and the local pages start empty. The row and the
        // saved data checked at the end can then only come from this test's pick.
        server.data.savedWatchlists.clear();
        quotes.QuoteManager.instance().setPages(new java.util.ArrayList<>());
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.usernameField)).setText("demo");
        ((EditText) login.findViewById(R.id.passwordField)).setText("demo123");
        login.findViewById(R.id.loginButton).performClick();
        assertTrue(LoginTestSupport.waitFor(login::isFinishing));
        // This reuses the main-screen intent that the login started, with an extra that makes
        // QuotesFragment the root fragment.
        final Intent mainIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                .putExtra("zenralio.root.fragment", QuotesFragment.class);
        final ActivityController<RootContainerActivity> controller = Robolectric.buildActivity(RootContainerActivity.class, mainIntent).setup();
        final RootContainerActivity main = controller.get();
        // The SPY row shows that the watchlist page is loaded before its menu is used.
        assertTrue(LoginTestSupport.waitFor(() -> QuotesFragmentTest.texts(main.findViewById(R.id.quotes_list), new StringBuilder()).toString().contains("SPY|")));

        // Each menu item whose tracking id is AddInstrument is run, and it starts the search for a
        // result.
        for (PageConfigContext item : ((QuotesFragment) main.fragment()).configItemsList()) {
            if ("AddInstrument".equals(item.getEventTrackingId())) {
                item.run();
            }
        }
        final ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        final QueryContractActivity search = Robolectric.buildActivity(QueryContractActivity.class, started.intent).setup().get();
        search.editor().setText("EUR");
        search.executeSearch();
        final RecyclerView list = search.findViewById(R.id.query_contract_list);
        assertTrue(LoginTestSupport.waitFor(() -> list.getAdapter().getItemCount() > 0));
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        View row = find(list, "EUR.USD");
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        assertTrue(LoginTestSupport.waitFor(search::isFinishing));
        // The search's result code and intent are delivered to the main screen by hand, matched to
        // the request through started.intent.
        shadowOf(main).receiveResult(started.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        controller.pause().resume();

        // the added row shows its prices, and the page goes to the server
        assertTrue(LoginTestSupport.waitFor(() -> QuotesFragmentTest.texts(main.findViewById(R.id.quotes_list), new StringBuilder()).toString().contains("EUR.USD|1.0852|")));
        // String.valueOf turns an absent entry into "null", so a missing watchlist fails this
        // check instead of throwing.
        assertTrue(String.valueOf(server.data.savedWatchlists.get("demo")).contains("12087792"));
        // Pausing saves the pages, and load reads them back. The loop below therefore checks the
        // stored first page and not the page that is on screen.
        controller.pause();
        quotes.QuoteManager.instance().load();
        boolean kept = false;
        for (Object c : quotes.QuoteManager.instance().quotePages().get(0).quotes()) {
            // With |= the flag stays true once any quote on the page has the symbol EUR.USD.
            kept |= "EUR.USD".equals(((contract.ContractDetailsBuilder) c).symbol());
        }
        assertTrue(kept);
    }

    /**
     * Like shows, but it returns the first matching TextView in depth-first order, or null, so
     * that the caller can climb from it to the clickable row.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                final View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
