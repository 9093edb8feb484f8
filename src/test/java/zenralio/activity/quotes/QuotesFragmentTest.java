/*
 * Robolectric tests that log in as the demo user, start the main screen with the watchlist page as
 * its root fragment, and then check what the page shows and what its page menu, row taps,
 * instrument editor and scrolling lead to. Most tests first empty the server's saved watchlists
 * and the device's pages, so the page has to take its watchlists from the server's defaults. setUp
 * clears subscriptions that an earlier main screen left registered, and tearDown logs out, so no
 * test inherits another's session. Every screen is read by flattening its TextViews into one
 * pipe-separated string with texts. The public static helpers pageMenuItem, texts and tapRow are
 * also called from other test classes in this package.
 */
package zenralio.activity.quotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.ColorUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.bridge.SessionManager;
import quotemodel.QuoteRow;
import zenralio.activity.contractdetails4.ContractDetailsActivity4;
import zenralio.activity.login.LoginActivity;
import zenralio.activity.login.LoginTestSupport;
import zenralio.activity.main.RootContainerActivity;
import zenralio.activity.quotes.edit.QuotesPageEditActivity;
import zenralio.shared.activity.configmenu.PageConfigContext;
import zenralio.app.R;

/** After the login the watchlist page of the main screen shows the user's watchlists and their rows. */
@RunWith(RobolectricTestRunner.class)
public class QuotesFragmentTest {

    @Before
    public void setUp() {
        // a main screen of a test before may have left its watchlist subscription (and its pages) registered
        app.bridge.SubscriptionManager.subscriptions.clear();
    }

    @After
    public void tearDown() {
        // Each test logs in again through LoginTestSupport, so ending the demo session here keeps
        // it from carrying into the next test.
        SessionManager.instance().logout();
    }

    @Test
    public void theWatchlistPageShowsTheServersWatchlists() throws Exception {
        // the server's watchlists (not those a test before saved) reach a device that keeps none
        LoginTestSupport.startServer().data.savedWatchlists.clear();
        // This is set before the activity is built, so the page's first load already finds an
        // empty local list.
        quotes.QuoteManager.instance().setPages(new java.util.ArrayList<>());
        // The main screen's intent comes from the demo login. The extra names the fragment class
        // that the later check expects main.fragment() to be.
        final Intent mainIntent = LoginTestSupport.logInAsDemo()
                .putExtra("zenralio.root.fragment", QuotesFragment.class);
        // setup() drives the activity through create, start and resume, so the fragment can attach
        // before the waits begin.
        final RootContainerActivity main = Robolectric.buildActivity(RootContainerActivity.class, mainIntent).setup().get();

        // Each waitFor result is asserted, so a condition that never comes true fails the test
        // instead of passing unnoticed.
        assertTrue(LoginTestSupport.waitFor(() -> main.fragment() instanceof QuotesFragment));
        assertTrue(LoginTestSupport.waitFor(() -> {
            // findViewById returns null until the tabs are inflated, so the null check must come
            // before the child count is read.
            final ViewGroup tabs = main.findViewById(R.id.quotes_tabs);
            return tabs != null && tabs.getChildCount() > 0;
        }));
        // the rows of the server's watchlist, each with its symbol and its last price
        assertTrue(LoginTestSupport.waitFor(() -> {
            // texts appends each TextView's text followed by '|'. A row whose symbol view is
            // directly followed by its price view therefore reads "AAPL|192.35|", which ties each
            // price to its own symbol.
            final String rows = texts(main.findViewById(R.id.quotes_list), new StringBuilder()).toString();
            return rows.contains("AAPL|192.35|") && rows.contains("MSFT|415.2|") && rows.contains("TSLA|248.5|")
                    && rows.contains("SPY|512.7|");
        }));
    }

    /**
     * The watchlist menu's "Edit instruments" opens the page editor on the shown page; the page
     * the editor saves (one row deleted) comes back to the main screen and is kept for the next start.
     */
    @Test
    public void theEditedPageIsKept() throws Exception {
        LoginTestSupport.startServer().data.savedWatchlists.clear();
        quotes.QuoteManager.instance().setPages(new java.util.ArrayList<>());
        final Intent mainIntent = LoginTestSupport.logInAsDemo()
                .putExtra("zenralio.root.fragment", QuotesFragment.class);
        // The controller is kept so the main screen can be paused and resumed after it receives
        // the editor's result.
        final ActivityController<RootContainerActivity> controller = Robolectric.buildActivity(RootContainerActivity.class, mainIntent).setup();
        final RootContainerActivity main = controller.get();
        // The MSFT row has to be on screen before the editor can delete it.
        assertTrue(LoginTestSupport.waitFor(() -> texts(main.findViewById(R.id.quotes_list), new StringBuilder()).toString().contains("MSFT|415.2|")));

        // The loop keeps the last config item whose tracking id is "EditSymbols". If no item
        // matches, edit stays null and run() throws, which fails the test.
        PageConfigContext edit = null;
        for (PageConfigContext item : ((QuotesFragment) main.fragment()).configItemsList()) {
            edit = "EditSymbols".equals(item.getEventTrackingId()) ? item : edit;
        }
        edit.run();
        // Robolectric records a start-for-result instead of launching the activity, so the
        // editor's intent is read back here.
        final ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(QuotesPageEditActivity.class.getName(), started.intent.getComponent().getClassName());

        // the editor: MSFT selected, deleted, saved on back
        final QuotesPageEditActivity editor = Robolectric.buildActivity(QuotesPageEditActivity.class, started.intent).setup().get();
        for (int i = 0; i < editor.adapter().getRowCount(); i++) {
            // Only rows titled MSFT are toggled, and each one only once, so MSFT alone is selected
            // for deletion.
            if ("MSFT".equals(((QuoteRow) editor.adapter().getRow(i)).title())) {
                editor.adapter().toggleSelection(editor.adapter().getRow(i));
            }
        }
        editor.findViewById(R.id.deleteTool).performClick();
        // The back key raises an appcompat AlertDialog, and its positive button confirms the save.
        // Idling the main looper afterwards runs the posted work before the result intent is read.
        editor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The editor's result intent is delivered to the main screen under the same request intent
        // it was started with, just as a real return from the editor would be.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        // Cycling pause and resume puts the main screen through the lifecycle it goes through when
        // it comes back from the editor.
        controller.pause().resume();

        assertTrue(LoginTestSupport.waitFor(() -> !texts(main.findViewById(R.id.quotes_list), new StringBuilder()).toString().contains("MSFT")));
        // the stored pages, read again as at the next start
        quotes.QuoteManager.instance().load();
        final StringBuilder kept = new StringBuilder();
        // Each page is written as "name: " followed by every symbol and a trailing space. One page
        // with the three remaining rows gives "My Watchlist: AAPL TSLA SPY ". The cast assumes
        // every stored quote is a ContractDetailsBuilder.
        for (zenralio.shared.persistent.PersistentQuotePage page : quotes.QuoteManager.instance().quotePages()) {
            kept.append(page.getName()).append(": ");
            for (Object c : page.quotes()) {
                kept.append(((contract.ContractDetailsBuilder) c).symbol()).append(' ');
            }
        }
        // Exact equality also checks that only one page is stored and that the rows keep their
        // order.
        assertEquals("My Watchlist: AAPL TSLA SPY ", kept.toString());
    }

    /** From the start: a tap on a watchlist row opens the details screen of the row's contract with its quote. */
    @Test
    public void aRowTapOpensTheContractsDetails() throws Exception {
        LoginTestSupport.startServer().data.savedWatchlists.clear();
        quotes.QuoteManager.instance().setPages(new java.util.ArrayList<>());
        final Intent mainIntent = LoginTestSupport.logInAsDemo()
                .putExtra("zenralio.root.fragment", QuotesFragment.class);
        final ActivityController<RootContainerActivity> controller = Robolectric.buildActivity(RootContainerActivity.class, mainIntent).setup();
        final RootContainerActivity main = controller.get();
        // A one-element array lets the lambda hand the found row out, because a lambda can only
        // capture effectively final locals.
        final View[] aapl = new View[1];
        assertTrue(LoginTestSupport.waitFor(() -> {
            final ViewGroup list = main.findViewById(R.id.quotes_list);
            for (int i = 0; list != null && i < list.getChildCount(); i++) {
                // If several rows match the prefix, the last one found is kept.
                if (texts(list.getChildAt(i), new StringBuilder()).toString().startsWith("AAPL|192.35|")) {
                    aapl[0] = list.getChildAt(i);
                }
            }
            return aapl[0] != null;
        }));

        // The click handler and any work it posts both run once the main looper is idled.
        aapl[0].performClick();
        ShadowLooper.idleMainLooper();
        final ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ContractDetailsActivity4.class.getName(), started.intent.getComponent().getClassName());
        // The details screen is built from the row's recorded intent, so the contract it shows is
        // the one the row passed on.
        final ActivityController<ContractDetailsActivity4> shown = Robolectric.buildActivity(ContractDetailsActivity4.class, started.intent).setup();
        final ContractDetailsActivity4 details = shown.get();
        assertTrue(LoginTestSupport.waitFor(() -> "192.35".equals(((TextView) details.findViewById(R.id.cd4_last_price)).getText().toString())));
        assertEquals("AAPL", ((TextView) details.findViewById(R.id.cd4_symbol)).getText().toString());
        // Both activities are taken down in lifecycle order so neither stays alive for later
        // tests.
        shown.pause().stop().destroy();
        controller.pause().stop().destroy();
    }

    /**
     * A long watchlist keeps only the rows round those on screen subscribed; scrolled to its end, the
     * rows at the end are subscribed (and reach the server) and the first rows are let go.
     */
    @Test
    public void onlyTheRowsNearTheScreenAreSubscribed() throws Exception {
        final stubs.server.TradingServer server = LoginTestSupport.startServer();
        // A concurrent set lets the server's handler add conids while the test's waits read them,
        // with no locking.
        final java.util.Set<Integer> asked = java.util.concurrent.ConcurrentHashMap.newKeySet();
        final stubs.server.MarketDataHandler snapshots = new stubs.server.MarketDataHandler();
        // This handler records the numeric conid of every market-data request and then hands the
        // request to a normal MarketDataHandler, so the quotes still arrive.
        server.register(mktdata.MarketRequest.MESSAGE_TYPE, (client, m) -> {
            asked.add(new app.contracts2.ConidEx(m.get(app.brarovia.FieldTags.CONIDEX.getKey())).conid());
            snapshots.handle(client, m);
        });
        final java.util.List<contract.ContractDetailsBuilder> rows = new java.util.ArrayList<>();
        // This builds 60 rows with conids 9000100 to 9000159 and symbols S0 to S59, far more than
        // fit on the screen at once.
        for (int i = 0; i < 60; i++) {
            rows.add(new contract.ContractDetailsBuilder(new app.contracts2.ConidEx(9000100 + i, "SMART"), "S" + i, "STK", "Stock " + i));
        }
        zenralio.shared.persistent.UserPersistentStorage.init("demo", org.robolectric.RuntimeEnvironment.getApplication());  // demo's pages on the device
        // All 60 rows go into a single page named "Long".
        quotes.QuoteManager.instance().setPages(java.util.Collections.singletonList(
                new zenralio.shared.persistent.PersistentQuotePage("long", "Long", null, false, rows)));
        // try/finally puts back the default handler and an empty page list even if an assertion
        // fails.
        try {
            final RootContainerActivity main = Robolectric.buildActivity(RootContainerActivity.class,
                    LoginTestSupport.logInAsDemo().putExtra("zenralio.root.fragment", QuotesFragment.class)).setup().get();
            assertTrue(LoginTestSupport.waitFor(() -> main.fragment() instanceof QuotesFragment));
            final QuotesSubscription subscription = ((QuotesFragment) main.fragment()).quotesSubscription();
            // subscribedKeys is turned into a string, both for the contains checks and as the
            // assertion message.
            final java.util.function.Supplier<String> keys = () -> String.valueOf(subscription.subscribedKeys());
            // At the start the first row (9000100) is subscribed and the last row (9000159), off
            // screen, is not.
            assertTrue(keys.get(), LoginTestSupport.waitFor(() -> keys.get().contains("9000100") && !keys.get().contains("9000159")));

            // Earlier requests are cleared so that only requests made after the scroll count.
            asked.clear();
            ((androidx.recyclerview.widget.RecyclerView) main.findViewById(R.id.quotes_list)).scrollToPosition(60);
            // Position 60 is one past the last contract's index of 59, so the list scrolls to its
            // very end.
            assertTrue(keys.get(), LoginTestSupport.waitFor(() -> keys.get().contains("9000159") && !keys.get().contains("9000100")));
            // The last row's conid has to reach the server as a request, not just appear among the
            // subscribed keys.
            assertTrue(LoginTestSupport.waitFor(() -> asked.contains(9000159)));
        } finally {
            // Registers the default market data handler on the server again, in place of the
            // recording one.
            stubs.server.MarketDataHandler.register(server);
            quotes.QuoteManager.instance().setPages(new java.util.ArrayList<>());
        }
    }

    /** Taps the page menu icon of the main screen, then the menu's item with the title; answers the dialog it opens. */
    public static android.app.Dialog pageMenuItem(RootContainerActivity main, int title) {
        // Tapping the toolbar's options view opens the page menu as a dialog, and idling the main
        // looper shows it.
        main.getTwsToolbar().getOptionsMenuView().performClick();
        ShadowLooper.idleMainLooper();
        // Each child of the menu's container is one menu item.
        final ViewGroup items = ShadowDialog.getLatestDialog().findViewById(R.id.page_config_container);
        for (int i = 0; i < items.getChildCount(); i++) {
            final TextView text = items.getChildAt(i).findViewById(R.id.item_title);
            // The title is compared with contentEquals against the item's CharSequence, and every
            // item that matches is clicked, not just the first.
            if (text != null && main.getString(title).contentEquals(text.getText())) {
                items.getChildAt(i).performClick();
            }
        }
        ShadowLooper.idleMainLooper();
        // This returns the newest dialog. If the tapped item opened none, that is still the menu
        // itself.
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The page menu renames the shown watchlist and adds a new one (a new one without a name is
     * refused); the tabs show them and the server keeps them.
     */
    @Test
    public void thePageMenuRenamesAndAddsWatchlists() throws Exception {
        final stubs.server.TradingServer server = LoginTestSupport.startServer();
        server.data.savedWatchlists.clear();
        quotes.QuoteManager.instance().setPages(new java.util.ArrayList<>());
        final RootContainerActivity main = Robolectric.buildActivity(RootContainerActivity.class,
                LoginTestSupport.logInAsDemo().putExtra("zenralio.root.fragment", QuotesFragment.class)).setup().get();
        final java.util.function.Supplier<String> tabs = () -> texts(main.findViewById(R.id.quotes_tabs), new StringBuilder()).toString();
        // The wait also requires the options view to be shown, because pageMenuItem taps it.
        assertTrue(LoginTestSupport.waitFor(() -> tabs.get().contains("My Watchlist|")
                && main.getTwsToolbar().getOptionsMenuView().isShown()));

        // The rename dialog is the framework's android.app.AlertDialog, unlike the appcompat one
        // the editor uses.
        android.app.AlertDialog name = (android.app.AlertDialog) pageMenuItem(main, R.string.RENAME_WATCHLIST);
        ((EditText) name.findViewById(R.id.page_name)).setText("Tech");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Equality with "Tech|" checks that the renamed watchlist is now the only tab.
        assertTrue(LoginTestSupport.waitFor(() -> tabs.get().equals("Tech|")));

        name = (android.app.AlertDialog) pageMenuItem(main, R.string.NEW_WATCHLIST);
        // The positive button is pressed with the name field still empty.
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The dialog still showing means the empty name was refused.
        assertTrue(name.isShowing());
        // The refusal text is searched for across the main window's whole view tree.
        assertTrue(texts(main.getWindow().getDecorView(), new StringBuilder()).toString()
                .contains(main.getString(R.string.FAILED_YOUR_WATCHLIST_NAME_IS_EMPTY)));
        ((EditText) name.findViewById(R.id.page_name)).setText("Energy");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(LoginTestSupport.waitFor(() -> tabs.get().equals("Tech|Energy|")));
        // String.valueOf turns a missing entry into "null", so kept also works as the assertion
        // message.
        final String kept = String.valueOf(server.data.savedWatchlists.get("demo"));
        // The quoted names match JSON string values in the stored list.
        assertTrue(kept, kept.contains("\"Tech\"") && kept.contains("\"Energy\""));
    }

    /** The page menu offers the user's other account in words (not its bare id); its tap makes it the current account. */
    @Test
    public void thePageMenuSwitchesToTheOtherAccount() throws Exception {
        LoginTestSupport.startServer();
        final RootContainerActivity main = Robolectric.buildActivity(RootContainerActivity.class,
                LoginTestSupport.logInAsDemo().putExtra("zenralio.root.fragment", QuotesFragment.class)).setup().get();
        // The wait also requires the user to have two accounts, so the switch item can be offered.
        assertTrue(LoginTestSupport.waitFor(() -> main.getTwsToolbar().getOptionsMenuView().isShown()
                && control.AppConfig.instance().accounts().size() == 2));
        main.getTwsToolbar().getOptionsMenuView().performClick();
        ShadowLooper.idleMainLooper();
        // The menu's container lists its items as child rows.
        final ViewGroup items = ShadowDialog.getLatestDialog().findViewById(R.id.page_config_container);
        // the rows read on the menu's window (its background's fill)
        final InsetDrawable window = (InsetDrawable) ShadowDialog.getLatestDialog().getWindow().getDecorView().getBackground();
        // findViewById returns the first item's title. Its text colour must have a contrast ratio
        // above 3 against the fill colour of the window's GradientDrawable.
        assertTrue(ColorUtils.calculateContrast(((TextView) items.findViewById(R.id.item_title)).getCurrentTextColor(),
                ((GradientDrawable) window.getDrawable()).getColor().getDefaultColor()) > 3);
        for (int i = 0; i < items.getChildCount(); i++) {
            // The item is matched by its text in words, "Switch to account U1234568|", not by the
            // bare account id.
            if (texts(items.getChildAt(i), new StringBuilder()).toString().startsWith("Switch to account U1234568|")) {
                items.getChildAt(i).performClick();
            }
        }
        assertEquals("U1234568", control.AppConfig.instance().currentAccount().getId());
    }

    /** The page menu's "Sync columns" asks, then turns the watchlists' column sync on. */
    @Test
    public void thePageMenuTurnsColumnSyncOn() throws Exception {
        LoginTestSupport.startServer();
        final RootContainerActivity main = Robolectric.buildActivity(RootContainerActivity.class,
                LoginTestSupport.logInAsDemo().putExtra("zenralio.root.fragment", QuotesFragment.class)).setup().get();
        assertTrue(LoginTestSupport.waitFor(() -> main.getTwsToolbar().getOptionsMenuView().isShown()));
        // The setting lives in the shared PersistentSettings.instance, so the finally block turns
        // it off again for later tests.
        try {
            final AlertDialog ask = (AlertDialog) pageMenuItem(main, R.string.SYNC_COLUMNS);
            // The confirmation dialog's message must be exactly the sync-on confirm string.
            assertEquals(main.getString(R.string.SYNC_COLUMNS_ON_CONFIRM), ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            // The setting must be on once the positive button is pressed and the looper has run.
            assertTrue(zenralio.shared.persistent.PersistentSettings.instance.syncWatchlistColumns());
        } finally {
            zenralio.shared.persistent.PersistentSettings.instance.setSyncWatchlistColumns(false);
        }
    }

    /**
     * A depth-first walk that appends each TextView's text (including subclasses such as EditText)
     * plus '|', in child order. Views that are neither TextViews nor ViewGroups add nothing. A
     * group holding "AAPL" and then a group holding "192.35" gives "AAPL|192.35|". The same
     * builder is returned so calls can chain.
     */
    public static StringBuilder texts(View view, StringBuilder out) {
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('|');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    /** Waits for the watchlist row whose texts start with the prefix and taps it. */
    public static void tapRow(RootContainerActivity main, String prefix) throws InterruptedException {
        View[] row = new View[1];
        assertTrue(LoginTestSupport.waitFor(() -> {
            ViewGroup list = main.findViewById(R.id.quotes_list);
            // The list may still be null before the page inflates. If several rows match the
            // prefix, the last one found is tapped.
            for (int i = 0; list != null && i < list.getChildCount(); i++) {
                if (texts(list.getChildAt(i), new StringBuilder()).toString().startsWith(prefix)) {
                    row[0] = list.getChildAt(i);
                }
            }
            return row[0] != null;
        }));
        row[0].performClick();
        // Runs the click handler and the work it posts before the caller checks what it started.
        ShadowLooper.idleMainLooper();
    }
}
