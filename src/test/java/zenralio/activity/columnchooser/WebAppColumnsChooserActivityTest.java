/*
 * Exercises the column chooser for the watchlist layout. It clears saved watchlists and quote
 * pages, logs in, opens the root activity on quotes, opens the chooser from the page menu for a
 * result, and builds the chooser from that intent. The test then plays the web page's side by
 * calling onWebAppReady and onMessageFromWebApp on the fragment's subscription. It checks that
 * TableLayoutStore now holds the chosen ids and delivers the chooser's result back to the root
 * activity. TableLayoutStore is shared state, so tearDown clears the WATCHLIST layout and logs
 * out.
 */
package zenralio.activity.columnchooser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import app.bridge.SessionManager;
import columns.ColumnsChooserSubscription;
import marketdata.ColumnIds;
import stubs.server.WebAppPages;
import zenralio.activity.login.LoginTestSupport;
import zenralio.activity.main.RootContainerActivity;
import zenralio.activity.quotes.QuotesFragment;
import zenralio.app.R;
import zenralio.shared.ui.table.TableLayoutStore;

import static zenralio.activity.quotes.QuotesFragmentTest.pageMenuItem;
import static zenralio.activity.quotes.QuotesFragmentTest.texts;

/**
 * The watchlist's page menu "Manage columns" opens the column chooser web app for the
 * watchlist's layout; the columns the user chose there (ids of the server's columns.json) become the
 * layout's columns, and the watchlist's header and rows show them, in order, with the server's values.
 */
@RunWith(RobolectricTestRunner.class)
public class WebAppColumnsChooserActivityTest {

    @After
    public void tearDown() {
        // A null layout drops the chosen columns, so later tests see the default watchlist columns
        // again.
        TableLayoutStore.getInstance().setLayout("WATCHLIST", null);
        SessionManager.instance().logout();
    }

    @Test
    public void theChosenColumnsShowInTheWatchlist() throws Exception {
        // Clearing the server's saved watchlists and the QuoteManager's pages makes the watchlist
        // open on the default list the AAPL assertions expect.
        LoginTestSupport.startServer().data.savedWatchlists.clear();
        quotes.QuoteManager.instance().setPages(new java.util.ArrayList<>());
        WebAppPages pages = WebAppPages.startDefault();
        ActivityController<RootContainerActivity> controller = Robolectric.buildActivity(RootContainerActivity.class,
                LoginTestSupport.logInAsDemo().putExtra("zenralio.root.fragment", QuotesFragment.class)).setup();
        RootContainerActivity main = controller.get();
        // before any choice: symbol, last, change (last against the close), bid, ask
        assertTrue(LoginTestSupport.waitFor(() -> texts(main.findViewById(R.id.quotes_list), new StringBuilder()).toString()
                .contains("AAPL|192.35|2.25|192.3|192.4|") && main.getTwsToolbar().getOptionsMenuView().isShown()));

        pageMenuItem(main, R.string.MANAGE_COLUMNS);
        // The menu starts the chooser for a result, so the request is read with
        // getNextStartedActivityForResult and later answered with this same intent.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(WebAppColumnsChooserActivity.class.getName(), started.intent.getComponent().getClassName());
        WebAppColumnsChooserActivity chooser = Robolectric.buildActivity(WebAppColumnsChooserActivity.class, started.intent).setup().get();
        WebAppColumnsChooserFragment fragment = (WebAppColumnsChooserFragment) chooser.fragment();
        assertTrue(LoginTestSupport.waitFor(() -> fragment.webView() != null
                && (pages.baseUrl() + "/webapp/columns.html").equals(shadowOf(fragment.webView()).getLastLoadedUrl())));
        ColumnsChooserSubscription subscription = fragment.getOrCreateSubscription();
        // Calling onWebAppReady plays the page's ready signal; the subscription answers by
        // evaluating JavaScript that names the layout id, which the captured script shows.
        subscription.onWebAppReady();
        String sent = shadowOf(fragment.webView()).getLastEvaluatedJavascript();
        assertTrue(sent, sent.contains("layout_id") && sent.contains("WATCHLIST"));

        // the page sends the user's choice: change, then last
        String change = String.valueOf(ColumnIds.CHANGE);
        String last = String.valueOf(ColumnIds.LAST_PRICE);
        // The message lists the ids in the user's order, change first, and the store keeps that
        // order, as the next assertion checks.
        subscription.onMessageFromWebApp("{\"action\":\"columns\",\"data\":{\"columns\":[\"" + change + "\",\"" + last + "\"]}}");
        assertEquals(Arrays.asList(change, last), TableLayoutStore.getInstance().layout("WATCHLIST"));
        // Applying the choice finishes the chooser at once.
        assertTrue(chooser.isFinishing());
        // Robolectric does not route results between activities, so the chooser's result intent is
        // handed to the root activity by hand.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        // The pause and resume cycle comes before the header check, so the quotes screen shows its
        // columns from the stored layout.
        controller.pause().resume();

        // The header now holds exactly the two chosen columns in the chosen order, and each row
        // switches from last then change to change then last, as in AAPL|2.25|192.35.
        assertEquals("|Change|Last|", texts(main.findViewById(R.id.quotes_header), new StringBuilder()).toString());
        assertTrue(LoginTestSupport.waitFor(() -> texts(main.findViewById(R.id.quotes_list), new StringBuilder()).toString()
                .contains("AAPL|2.25|192.35|")));
    }
}
