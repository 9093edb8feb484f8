/*
 * Drives the details from the main screen. The test logs in as demo on a TradingServer from
 * LoginTestSupport and opens RootContainerActivity on QuotesFragment. It clicks the watchlist row
 * whose texts start with the symbol and builds ContractDetailsActivity4 from the intent that was
 * started for a result. The book section, tagged cd4_section_BOOK, is read through the first child
 * of its book_levels list, which holds one row view per price. setUp clears the subscriptions,
 * records, saved watchlists and quote pages left by earlier tests; tearDown closes the screen,
 * empties the server's orders and logs out.
 */
package zenralio.activity.contractdetails4.section;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import app.bridge.SessionManager;
import app.orders.entry.OrderFactory;
import control.AppConfig;
import stubs.server.OrdersHandler;
import stubs.server.TradingServer;
import zenralio.activity.alrafen.AlraFenModifyOrderActivity;
import zenralio.activity.alrafen.AlraFenOrderEntryActivity;
import zenralio.activity.contractdetails4.ContractDetailsActivity4;
import zenralio.activity.login.LoginTestSupport;
import zenralio.activity.main.RootContainerActivity;
import zenralio.activity.quotes.QuotesFragment;
import zenralio.activity.quotes.QuotesFragmentTest;
import zenralio.app.R;
import zenralio.shared.activity.orders.OrderDataParcelable;

/**
 * From the start: the details of a watchlist's contract show its book (price ladder): a row
 * per price from the highest offer to the lowest bid with the stand-in's depth sizes; a tap on a
 * bid cell opens the ladder's order entry to buy at that row's price (a second tap while it opens
 * is ignored); the user's working order shows at its price, and a tap on it opens its modify
 * screen. A contract the server has no book for shows the server's reason and the details stay open.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailsBookSectionTest {
    /**
     * Its order handler stores the orders that the tests submit and that the book is expected to
     * show.
     */
    private TradingServer m_server;
    private ActivityController<ContractDetailsActivity4> m_details;

    @Before
    public void setUp() throws Exception {
        // Clearing these statics gives each test no subscriptions, empty record maps and no quote
        // pages, so the watchlist rows come from this test's server.
        app.bridge.SubscriptionManager.subscriptions.clear();
        control.AppConfig.getRecordManager().recordsByKey.clear();
        control.AppConfig.getRecordManager().recordsByServerId.clear();
        m_server = LoginTestSupport.startServer();
        m_server.data.savedWatchlists.clear();
        quotes.QuoteManager.instance().setPages(new java.util.ArrayList<>());
    }

    @After
    public void tearDown() {
        if (m_details != null) {
            m_details.get().finish();
            m_details.pause().stop().destroy();
        }
        // Emptied so that one test's working order cannot appear in the next test's book.
        orders().orders.clear();
        SessionManager.instance().logout();
    }

    private OrdersHandler orders() {
        // The handler is looked up by its type key on each call rather than cached.
        return (OrdersHandler) m_server.handlers.get(OrdersHandler.TYPE_ORDER);
    }

    @Test
    public void bookShowsTheDepthAndABidTapOpensTheOrderEntry() throws Exception {
        ContractDetailsActivity4 details = openDetails(LoginTestSupport.logInAsDemo(), "AAPL");
        // AAPL: asks 192.40..192.44, bids 192.30..192.26, one 0.01 row each: 19 rows
        assertTrue(LoginTestSupport.waitFor(() -> rows(details) != null && rows(details).getChildCount() == 19));
        // Rows are matched by price prefix, so "192.30" also finds a row whose price text carries
        // an order suffix.
        View bestBid = row(rows(details), "192.30");
        assertEquals("300", ((TextView) bestBid.findViewById(R.id.book_bid)).getText().toString());
        // The best bid's row has an empty ask cell rather than a size.
        assertEquals("", ((TextView) bestBid.findViewById(R.id.book_ask)).getText().toString());
        assertEquals("400", ((TextView) row(rows(details), "192.40").findViewById(R.id.book_ask)).getText().toString());

        // The click and the activity start it triggers run synchronously and are recorded by
        // Robolectric, so the intent can be read at once without waiting.
        bestBid.findViewById(R.id.book_bid).performClick();
        Intent entry = shadowOf(details).getNextStartedActivity();
        assertNotNull(entry);
        assertEquals(AlraFenOrderEntryActivity.class.getName(), entry.getComponent().getClassName());
        assertEquals("192.30", entry.getStringExtra("zenralio.activity.alrafen.basePrice"));
        // The default '0' makes a missing side extra fail the assertion.
        assertEquals('B', entry.getCharExtra("zenralio.act.contractdetails.orderSide", '0'));
        // A second tap, on the 192.40 ask, made right after the bid tap while the entry is
        // opening, must start nothing; a null result also shows the bid's intent was already taken
        // from the queue.
        row(rows(details), "192.40").findViewById(R.id.book_ask).performClick();
        assertNull(shadowOf(details).getNextStartedActivity());
    }

    @Test
    public void aWorkingOrderOpensItsModifyScreen() throws Exception {
        Intent mainIntent = LoginTestSupport.logInAsDemo();
        // The limit of 192.28 lies inside the bid levels 192.30 to 192.26, so the order falls on
        // one of the 19 rows.
        OrderDataParcelable ticket = new OrderDataParcelable().accountId("U1234567").side("B").orderType("LMT")
                .quantity("10").limitPrice("192.28").bracketTp("false");
        // The reply is ignored; the test waits instead until the server has stored an order for
        // user demo.
        AppConfig.instance().submitOrder(OrderFactory.Companion.createOrder(ticket, "265598@SMART", 'B', false),
                (AppConfig.MessageHandler) reply -> { });
        assertTrue(LoginTestSupport.waitFor(() -> !orders().ordersOf("demo").isEmpty()));
        // The stored order's id is the one the modify intent must carry.
        OrdersHandler.StoredOrder stored = orders().ordersOf("demo").get(0);
        ContractDetailsActivity4 details = openDetails(mainIntent, "AAPL");

        assertTrue(LoginTestSupport.waitFor(() -> rows(details) != null && rows(details).getChildCount() == 19));
        TextView price = row(rows(details), "192.28").findViewById(R.id.book_price);
        // The price cell shows the working order after the price as side and quantity: B for the
        // buy and 10 from the ticket.
        assertEquals("192.28 (B 10)", price.getText().toString());
        price.performClick();
        Intent modify = shadowOf(details).getNextStartedActivity();
        assertEquals(AlraFenModifyOrderActivity.class.getName(), modify.getComponent().getClassName());
        // With a default of 0, a missing order id fails the assertion.
        assertEquals(stored.id, modify.getLongExtra("zenralio.act.order.orderId", 0));
        assertEquals("192.28", modify.getStringExtra("zenralio.activity.alrafen.basePrice"));
    }

    @Test
    public void aContractWithoutDepthShowsWhyAndStaysOpen() throws Exception {
        ContractDetailsActivity4 details = openDetails(LoginTestSupport.logInAsDemo(), "MSFT");
        // Waits for the exact text, which includes the conid the server has no depth for.
        assertTrue(LoginTestSupport.waitFor(() -> status(details) != null
                && "no market depth for 272093".equals(status(details).getText().toString())));
        // A missing book must not close the details.
        assertFalse(details.isFinishing());
    }

    /** The main screen's watchlist, then the contract's row: its details. */
    private ContractDetailsActivity4 openDetails(Intent mainIntent, String symbol) throws Exception {
        RootContainerActivity main = Robolectric.buildActivity(RootContainerActivity.class,
                mainIntent.putExtra("zenralio.root.fragment", QuotesFragment.class)).setup().get();
        // A one-element array lets the lambda record the matching row, since a lambda may only
        // capture effectively final locals.
        View[] row = new View[1];
        assertTrue(LoginTestSupport.waitFor(() -> {
            ViewGroup list = main.findViewById(R.id.quotes_list);
            for (int i = 0; list != null && i < list.getChildCount(); i++) {
                // Rows are matched on their texts joined by QuotesFragmentTest.texts; the "|"
                // after the symbol keeps a longer symbol that begins with it from matching, and
                // the last matching row wins.
                if (QuotesFragmentTest.texts(list.getChildAt(i), new StringBuilder()).toString().startsWith(symbol + "|")) {
                    row[0] = list.getChildAt(i);
                }
            }
            return row[0] != null;
        }));
        row[0].performClick();
        // Runs the click's posted work so that the details intent is recorded before it is read.
        ShadowLooper.idleMainLooper();
        // The row starts the details for a result, so the intent comes from the for-result queue.
        Intent details = shadowOf(main).getNextStartedActivityForResult().intent;
        // Clears the main screen's recorded starts so none is left behind.
        shadowOf(main).clearNextStartedActivities();
        m_details = Robolectric.buildActivity(ContractDetailsActivity4.class, details).setup();
        return m_details.get();
    }

    private static ViewGroup rows(ContractDetailsActivity4 details) {
        View book = book(details);
        ViewGroup list = book != null ? book.findViewById(R.id.book_levels) : null;
        // The row views sit in the first child of book_levels, not in book_levels itself; the
        // method returns null until that child exists.
        return list != null && list.getChildCount() > 0 ? (ViewGroup) list.getChildAt(0) : null;
    }

    private static TextView status(ContractDetailsActivity4 details) {
        View book = book(details);
        return book != null ? book.findViewById(R.id.book_status) : null;
    }

    private static View book(ContractDetailsActivity4 details) {
        for (Fragment tab : details.getSupportFragmentManager().getFragments()) {
            Fragment section = tab.getChildFragmentManager().findFragmentByTag("cd4_section_BOOK");
            if (section != null) {
                return section.getView();
            }
        }
        return null;
    }

    private static View row(ViewGroup rows, String price) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (((TextView) row.findViewById(R.id.book_price)).getText().toString().startsWith(price)) {
                return row;
            }
        }
        // Fails with the missing price named, rather than returning null.
        throw new AssertionError("no row " + price);
    }
}
