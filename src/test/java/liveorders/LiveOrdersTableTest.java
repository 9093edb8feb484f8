/*
 * Places a limit buy through AppConfig against a StandInOrders server made for each test, then
 * polls until the server has stored it. LiveOrdersTable instances are then subscribed for account
 * U123. Sleeps and main-looper idling are repeated until the table's PortfolioState holds the
 * order. The first test also checks that a table whose state is disabled keeps nothing, and that
 * unsubscribe and clear empty the table. The second checks that an adapter set on the table is
 * notified exactly once when its row arrives.
 */
package liveorders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import account.Account;

import app.orders.entry.OrderFactory;

import control.AppConfig;

import zenralio.shared.activity.orders.OrderDataParcelable;
import orders.StandInOrders;

import portfolio.PortfolioState;

/**
 * The live orders of a contract, as the order ticket's price-select chart keeps them: subscribed
 * for an account, the table gets that account's orders of the contract from the server; a table
 * whose state takes no updates keeps none.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LiveOrdersTableTest {
    /**
     * Created anew before each test and stopped after it. orders() exposes what this server has
     * stored, which the tests read to learn the order id.
     */
    private StandInOrders standIn;

    @Before
    public void setUp() throws Exception {
        standIn = new StandInOrders();
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    @Test
    public void subscribedTableHoldsTheAccountsOrdersOfTheContract() throws Exception {
        OrderDataParcelable ticket = new OrderDataParcelable().accountId("U123").side("B").orderType("LMT")
                .quantity("10").limitPrice("150.25").bracketTp("false");
        // The null handler means the submit reply is ignored. The polling loop below is the only
        // wait for the order to reach the server.
        AppConfig.instance().submitOrder(OrderFactory.Companion.createOrder(ticket, "265598@SMART", 'B', false), null);
        // Polls up to 1500 times at 20 ms, roughly 30 seconds, until the server lists an order for
        // "demo". The id must only be read after this, since get(0) on an empty list throws.
        for (int i = 0; i < 1500 && standIn.orders().ordersOf("demo").isEmpty(); i++) {
            Thread.sleep(20);
        }
        String orderId = String.valueOf(standIn.orders().ordersOf("demo").get(0).id);

        // The disabled table is subscribed before the enabled one. The later check that its state
        // stayed empty depends on this order of requests.
        LiveOrdersTable disabled = new LiveOrdersTable("265598@SMART", new ArrayList());
        ((PortfolioState) disabled.getState()).setEnabled(false);
        disabled.subscribe(new Account("U123"));
        LiveOrdersTable table = new LiveOrdersTable("265598@SMART", new ArrayList());
        table.subscribe(new Account("U123"));
        assertTrue(table.isSubscribed());

        // The orders map is fetched again on every pass below rather than trusting the first
        // reference to change.
        Map orders = ((PortfolioState) table.getState()).getOrders().asMap();
        for (int i = 0; i < 1500 && orders.isEmpty(); i++) {
            Thread.sleep(20);
            // Runs what has been posted to the main looper, so answers delivered there can reach
            // the table's state between sleeps.
            ShadowLooper.idleMainLooper();
            orders = ((PortfolioState) table.getState()).getOrders().asMap();
        }
        // Exactly one entry, keyed by the server's order id as a string.
        assertEquals(1, orders.size());
        assertTrue(orders.containsKey(orderId));
        // the answers come in the order asked: the disabled table's came first and was dropped
        assertTrue(((PortfolioState) disabled.getState()).getOrders().asMap().isEmpty());

        // Unsubscribing alone is only checked through isSubscribed. Emptying the orders map is
        // done by the following clear().
        table.unsubscribe();
        assertFalse(table.isSubscribed());
        table.clear();
        assertTrue(((PortfolioState) table.getState()).getOrders().asMap().isEmpty());
    }

    @Test
    public void answerTellsTheAdapterSoItsRowsShow() throws Exception {
        AppConfig.instance().submitOrder(OrderFactory.Companion.createOrder(new OrderDataParcelable().accountId("U123")
                .side("B").orderType("LMT").quantity("10").limitPrice("150.25").bracketTp("false"), "265598@SMART", 'B', false), null);
        for (int i = 0; i < 1500 && standIn.orders().ordersOf("demo").isEmpty(); i++) {
            Thread.sleep(20);
        }
        LiveOrdersTable table = new LiveOrdersTable("265598@SMART", new ArrayList());
        // An ArrayAdapter with resource 0 serves only as something to notify; the observer counts
        // onChanged calls.
        android.widget.ArrayAdapter<Object> adapter = new android.widget.ArrayAdapter<>(RuntimeEnvironment.getApplication(), 0);
        table.setAdapter(adapter);
        AtomicInteger told = new AtomicInteger();
        adapter.registerDataSetObserver(new android.database.DataSetObserver() {
            @Override
            public void onChanged() {
                told.incrementAndGet();
            }
        });
        table.subscribe(new Account("U123"));
        // The loop ends as soon as rows() is non-empty or after about 30 seconds, whichever is
        // first.
        for (int i = 0; i < 1500 && table.rows().isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, table.rows().size());
        // One notification for the one answer, not one per row or per polling pass.
        assertEquals(1, told.get());
    }
}
