package portfolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import account.Account;
import control.AppConfig;
import orders.OrderRequest;
import orders.OrderTypeToken;
import orders.StandInOrders;

/**
 * The order and trade counters (trade launchpad, orders page) count the account's open orders and
 * filled orders on the server, and reach every form of counter listener.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CounterRegistryTest {
    private StandInOrders standIn;

    @Before
    public void setUp() throws Exception {
        standIn = new StandInOrders();
        // The account number is the same one that order() puts into each request, so the orders
        // placed below belong to the current account whose counters are read.
        AppConfig.instance().setCurrentAccount(new Account("U1234567"));
        // the registry keeps the last counters that a screen of an earlier test loaded
        org.robolectric.util.ReflectionHelpers.setField(CounterRegistry.getInstance(), "m_values", null);
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    /**
     * Builds a 5-unit buy ('B') of conid 265598 for account U1234567 with DAY time in force; the
     * order type comes from OrderTypeToken.fromKey, and the caller's price goes into the first
     * price argument.
     */
    private static OrderRequest order(String type, double price) {
        return OrderRequest.create("U1234567", "265598", 5, "STK", null, null, OrderTypeToken.fromKey(type), 'B',
                price, Double.MAX_VALUE, null, null, "DAY", null, null, null, Boolean.FALSE, false);
    }

    @Test
    public void countersFollowTheOrdersOfTheAccount() throws Exception {
        BlockingQueue<Object> sent = new ArrayBlockingQueue<>(4);
        AppConfig.instance().submitOrder(order("LMT", 150.0), (AppConfig.MessageHandler) sent::add);
        AppConfig.instance().submitOrder(order("MKT", Double.MAX_VALUE), (AppConfig.MessageHandler) sent::add);
        // Both submit replies are awaited before any listener registers, so both orders already
        // exist on the server when the counters are first read.
        assertNotNull(sent.poll(5, TimeUnit.SECONDS));
        assertNotNull(sent.poll(5, TimeUnit.SECONDS));

        // Capacity 4 is enough for the few callbacks expected; add would throw if a listener were
        // called more often than that.
        BlockingQueue<CounterRepository.CounterValues> updated = new ArrayBlockingQueue<>(4);
        BlockingQueue<CounterRepository.CounterValues> loaded = new ArrayBlockingQueue<>(4);
        CounterListener launchpad = new CounterListener() {
            @Override
            public void onCounterValues(CounterRepository.CounterValues values) {
                updated.add(values);
            }
        };
        CounterListener ordersPage = new CounterListener() {
            @Override
            public void onCountersLoaded(CounterRepository.CounterValues values) {
                loaded.add(values);
            }
        };
        CounterRegistry.getInstance().register(launchpad);
        CounterRegistry.instance().addListener(ordersPage);

        // Only the launchpad overrides onCounterValues and only the orders page overrides
        // onCountersLoaded, so each queue is fed by exactly one listener.
        CounterRepository.CounterValues values = updated.poll(5, TimeUnit.SECONDS);
        assertNotNull(values);
        // With one limit order and one market order placed, the test expects one open order and
        // one filled trade, which the loaded values render as "1/1".
        assertEquals("1", values.orderCount);
        assertEquals("1", values.tradeCount);
        assertEquals("1/1", loaded.poll(5, TimeUnit.SECONDS).value());
        // Both listeners are removed because the registry is a singleton that would otherwise keep
        // them for later tests.
        CounterRegistry.getInstance().unregister(launchpad);
        CounterRegistry.instance().removeListener(ordersPage);
    }
}
