/*
 * Walks from the main screen's drawer through contract search to the book trader ladder and its
 * order entry, against the test trading server's order handler. Each screen is built with
 * Robolectric from the intent its predecessor started, read through OrderTaps.next. The ladder and
 * entry controllers are kept in fields so tearDown can finish and destroy them even if an
 * assertion fails midway. The test switches the type-ahead off, and tearDown switches it back on
 * and logs out. The helpers find a view by its text, find the bid cell at a price on the ladder,
 * and compute colour contrast.
 */
package zenralio.activity.selectcontract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.alrafen.orderentry.OrderEntryScreen;
import app.bridge.SessionManager;
import stubs.server.OrdersHandler;
import stubs.server.TradingServer;
import zenralio.activity.alrafen.AlraFenActivity;
import zenralio.activity.alrafen.AlraFenOrderEntryActivity;
import zenralio.activity.login.LoginTestSupport;
import zenralio.activity.orders.OrderTaps;
import zenralio.app.R;
import zenralio.shared.activity.base.BaseSubscription;

/**
 * From the start: the drawer's Book trader opens the contract search; the pick among the
 * search key's results (AAPL, which has a book) opens its price ladder; a tap on the bid at 192.30 opens the order entry at that price, a
 * tap on the price above it picks 192.31, and the limit button, once confirmed, sends the buy there, of the
 * size that the contract's order rules suggest (100). An ask then opens the sell entry, which names the side as the buy's does.
 */
@RunWith(RobolectricTestRunner.class)
public class BookTraderSearchTest {
    /**
     * Kept in fields, not locals, so tearDown can close them; each stays null until its screen is
     * built.
     */
    private ActivityController<?> m_ladder;
    private ActivityController<?> m_entry;

    @After
    public void tearDown() {
        // Closes the entry first, then the ladder that opened it; a null controller means the test
        // stopped before building that screen.
        for (ActivityController<?> screen : new ActivityController<?>[] {m_entry, m_ladder}) {
            if (screen != null) {
                // finish is called before the lifecycle steps, so the activity is destroyed while
                // finishing.
                screen.get().finish();
                screen.pause().stop().destroy();
            }
        }
        // Restores the type-ahead setting that the test switched off.
        control.AppConfig.instance().settings().set("isTypeAheadEnabled", true);
        SessionManager.instance().logout();
    }

    @Test
    public void thePickOpensTheLadderAndAPriceTapSendsTheOrder() throws Exception {
        TradingServer server = LoginTestSupport.startServer();
        OrdersHandler orders = (OrdersHandler) server.handlers.get(OrdersHandler.TYPE_ORDER);
        // Clearing the stored orders makes the first order for demo the one this test sends.
        orders.orders.clear();
        // mainScreen logs in as demo; BOOK_TRADER_EXPANDABLE is the drawer entry that leads to the
        // search.
        Intent searchIntent = OrderTaps.openMenuItem(OrderTaps.mainScreen("demo"), "BOOK_TRADER_EXPANDABLE");
        ActivityController<QueryContractActivity> searchScreen = Robolectric.buildActivity(QueryContractActivity.class, searchIntent).setup();
        QueryContractActivity search = searchScreen.get();
        // with the type-ahead off, the search key's full search lists it
        control.AppConfig.instance().settings().set("isTypeAheadEnabled", false);
        // The IME search action starts the full search, because the type-ahead is off.
        search.editor().setText("AAPL");
        search.editor().onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        androidx.recyclerview.widget.RecyclerView list = search.findViewById(R.id.query_contract_list);
        View[] row = new View[1];
        boolean found = LoginTestSupport.waitFor(() -> {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);  // the type-ahead's pace
            list.measure(0, 0);
            // Lays the list out on each poll so its rows are bound before they are searched for
            // the AAPL text.
            list.layout(0, 0, 1000, 2000);
            row[0] = find(list, "AAPL");
            return row[0] != null;
        });
        // On failure, the message shows the row count, the list's texts and the screen's content.
        assertTrue(list.getAdapter().getItemCount() + " " + OrderTaps.texts(list) + " / " + OrderTaps.screen(search), found);
        // find returns the TextView holding AAPL; the loop climbs parents until it reaches the
        // view that has the click listener.
        while (!row[0].hasOnClickListeners()) {
            row[0] = (View) row[0].getParent();
        }
        row[0].performClick();
        Intent[] next = new Intent[1];
        assertTrue(LoginTestSupport.waitFor(() -> (next[0] = OrderTaps.next(search)) != null));
        // Closes the search screen once its next intent has been captured.
        searchScreen.pause().stop().destroy();
        Intent ladderIntent = next[0];
        assertEquals(AlraFenActivity.class.getName(), ladderIntent.getComponent().getClassName());
        m_ladder = Robolectric.buildActivity(AlraFenActivity.class, ladderIntent).setup();
        AlraFenActivity ladder = (AlraFenActivity) m_ladder.get();
        View[] bid = new View[1];
        // Waits until the ladder shows a level whose price starts with 192.30, then takes that
        // level's bid cell.
        assertTrue(LoginTestSupport.waitFor(() -> (bid[0] = bidAt(ladder, "192.30")) != null));
        bid[0].performClick();
        // Runs the click's posted work so the started entry intent can be read.
        ShadowLooper.idleMainLooper();
        Intent entryIntent = OrderTaps.next(ladder);
        assertEquals(AlraFenOrderEntryActivity.class.getName(), entryIntent.getComponent().getClassName());

        m_entry = Robolectric.buildActivity(AlraFenOrderEntryActivity.class, entryIntent).setup();
        AlraFenOrderEntryActivity entry = (AlraFenOrderEntryActivity) m_entry.get();
        // the entry's order logic serves the open entry, and lets it go once the entry is closed
        OrderEntryScreen screen = (OrderEntryScreen) BaseSubscription.findByKey(new BaseSubscription.Key(AlraFenOrderEntryActivity.KEY));
        assertTrue(screen.logic.listener == entry);
        ViewGroup list2 = (ViewGroup) entry.findViewById(R.id.price_list);
        assertTrue(LoginTestSupport.waitFor(() -> list2.getChildCount() > 0));
        // its title names the contract (its description), not the record's debug text
        TextView title = (TextView) entry.findViewById(R.id.alrafen_title);
        // The wait's result is not asserted; the exact assertion below reports any mismatch.
        LoginTestSupport.waitFor(() -> title.getText().toString().contains("APPLE"));
        // Side, the contract's description, then 265598, the contract id that also starts the sent
        // order's conidEx.
        assertEquals("BUY APPLE INC 265598", title.getText().toString());
        ViewGroup prices = (ViewGroup) list2.getChildAt(0);
        // the ladder's sizes read on their cell's placeholder (layered over the size drawable), the base price on its mark
        TextView marked = (TextView) prices.getChildAt(prices.getChildCount() / 2);
        // Layer 1 of the bid cell's background is the GradientDrawable the size text sits on.
        int cell = ((GradientDrawable) ((LayerDrawable) bid[0].getBackground()).getDrawable(1)).getColor().getDefaultColor();
        // The bid size and the marked price must both have a contrast ratio above 4 with their
        // backgrounds; Math.min lets the weaker pair decide.
        assertTrue(Math.min(contrast(((TextView) bid[0]).getCurrentTextColor(), cell), contrast(marked.getCurrentTextColor(), ((ColorDrawable) marked.getBackground()).getColor())) > 4);
        TextView above = (TextView) prices.getChildAt(prices.getChildCount() / 2 - 1);
        assertEquals("192.31", above.getText().toString());
        above.performClick();
        // The limit button asks for confirmation in an AlertDialog before anything is sent.
        entry.findViewById(R.id.button_trade_limit).performClick();
        assertTrue(LoginTestSupport.waitFor(() -> {
            ShadowLooper.idleMainLooper();
            return ShadowDialog.getLatestDialog() instanceof AlertDialog;
        }));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the server has stored an order for demo.
        assertTrue(LoginTestSupport.waitFor(() -> !orders.ordersOf("demo").isEmpty()));
        OrdersHandler.StoredOrder sent = orders.ordersOf("demo").get(0);
        // conidEx is cut at @ to compare only the contract id; the order should be 265598, side B,
        // limit 192.31, quantity 100.0.
        assertEquals("265598 B 192.31 100.0", sent.conidEx.split("@")[0] + " " + sent.side + " " + sent.limitPrice + " " + sent.quantity);

        // the ask opens the sell entry, whose title, limit button and confirm button name the side as the buy's do
        m_entry.pause().stop().destroy();
        // Destroying the entry must release the order logic's listener.
        assertTrue(screen.logic.listener == null);
        Intent[] sellIntent = new Intent[1];
        // The ask cell is clicked inside the poll and clicked again until the ladder starts an
        // entry.
        assertTrue(LoginTestSupport.waitFor(() -> {
            ((ViewGroup) ((ViewGroup) ladder.findViewById(R.id.book_levels)).getChildAt(0)).getChildAt(0).findViewById(R.id.book_ask).performClick();
            return (sellIntent[0] = OrderTaps.next(ladder)) != null;
        }));
        m_entry = Robolectric.buildActivity(AlraFenOrderEntryActivity.class, sellIntent[0]).setup();
        AlraFenOrderEntryActivity sell = (AlraFenOrderEntryActivity) m_entry.get();
        TextView sellTitle = (TextView) sell.findViewById(R.id.alrafen_title);
        assertTrue(LoginTestSupport.waitFor(() -> sellTitle.getText().toString().contains("APPLE")));
        sell.findViewById(R.id.button_trade_limit).performClick();
        // The dialog must also be showing: the buy's dialog stays the latest until the sell's
        // dialog appears.
        assertTrue(LoginTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()));
        // Title, limit button and confirm button must all name the sell side.
        assertEquals("SELL APPLE INC 265598|SELL limit|sell", sellTitle.getText() + "|" + ((TextView) sell.findViewById(R.id.button_trade_limit)).getText()
                + "|" + ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).getText());
    }

    /** The contrast of a text colour on a colour laid over the white window. */
    private static double contrast(int text, int under) {
        // Both colours are composited over white first, so translucent colours are judged as seen;
        // calculateContrast needs an opaque background.
        int ground = ColorUtils.compositeColors(under, Color.WHITE);
        return ColorUtils.calculateContrast(ColorUtils.compositeColors(text, ground), ground);
    }

    private static View find(View view, String text) {
        // contentEquals compares the text's characters, so styled text with the same characters
        // matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // Searches depth first and returns the first match; a view that is neither a match nor a
        // ViewGroup yields null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View bidAt(AlraFenActivity ladder, String price) {
        ViewGroup list = ladder.findViewById(R.id.book_levels);
        // The rows are book_levels' first child; while it has none, null is returned so the caller
        // keeps polling.
        ViewGroup rows = list.getChildCount() > 0 ? (ViewGroup) list.getChildAt(0) : null;
        for (int i = 0; rows != null && i < rows.getChildCount(); i++) {
            // Matches on a prefix of the level's displayed price and returns that level's bid
            // cell.
            if (((TextView) rows.getChildAt(i).findViewById(R.id.book_price)).getText().toString().startsWith(price)) {
                return rows.getChildAt(i).findViewById(R.id.book_bid);
            }
        }
        return null;
    }
}
