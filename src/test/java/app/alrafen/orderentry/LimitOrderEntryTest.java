package app.alrafen.orderentry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.brarovia.FieldTags;

import app.orders.entry.OrderFactory;

import control.AppConfig;

import messages.ApiError;

import orders.OrderRequest;
import orders.OrderRulesResponse;
import orders.StandInOrders;

import stubs.server.OrdersHandler;

import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.activity.orders.OrderDataParcelable;

/**
 * The price ladder's modify: a new price for a working order fetches the order's data from the
 * stand-in server and sends it again at that price; a zero price never leaves the app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LimitOrderEntryTest {
    /**
     * Built anew in each setUp; its orders() lists are what the assertions read.
     */
    private StandInOrders standIn;

    @Before
    public void setUp() throws Exception {
        // The app instance, service locator and Android resources must exist before orders are
        // built or sent. The locator is only filled when it has no services, so services an
        // earlier test installed are kept.
        zenralio.shared.app.AppInstance.create();
        if (!app.android.ServiceLocator.hasServices()) {
            app.android.ServiceLocator.setServices(new app.bridge.PlatformBridge());
        }
        app.resources.AndroidResources.initialize(org.robolectric.RuntimeEnvironment.getApplication());
        standIn = new StandInOrders();
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    /** Places a limit buy of 10 at 150.25 and returns the stand-in's order. */
    private OrdersHandler.StoredOrder placeOrder() throws Exception {
        OrderDataParcelable ticket = new OrderDataParcelable().accountId("U123").side("B").orderType("LMT")
                .quantity("10").limitPrice("150.25").bracketTp("false");
        OrderRequest order = OrderFactory.Companion.createOrder(ticket, "265598@SMART", 'B', false);
        // add throws on a full queue, so a capacity of 2 lets a second reply arrive without
        // failing the handler; only the first is read.
        java.util.concurrent.BlockingQueue<ApiError> replies = new java.util.concurrent.ArrayBlockingQueue<>(2);
        AppConfig.instance().submitOrder(order, (AppConfig.MessageHandler) replies::add);
        // Waits up to five seconds; a null here means no reply came, which the next assert
        // reports.
        ApiError status = replies.poll(5, TimeUnit.SECONDS);
        assertNotNull(status);
        assertEquals("Submitted", status.getValue(FieldTags.ORDER_STATUS.getId()));
        return standIn.orders().ordersOf("demo").get(0);
    }

    /**
     * Polls every 20 ms for at most 1500 rounds, about 30 seconds. On timeout it returns quietly,
     * so every caller asserts the condition again afterwards.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
    }

    @Test
    public void newPriceModifiesTheWorkingOrder() throws Exception {
        OrdersHandler.StoredOrder stored = placeOrder();
        LimitOrderEntry entry = new LimitOrderEntry(new BaseSubscription.Key("ladder-test"), OrderRulesResponse.createDefault());

        entry.modifyOrder(stored.id, 149.5);

        waitFor(() -> OrdersHandler.MODIFIED.equals(stored.status));
        assertEquals(OrdersHandler.MODIFIED, stored.status);
        assertEquals(149.5, stored.limitPrice, 0);
        assertEquals("the rest of the order stays", 10.0, stored.quantity, 0);
        assertEquals("B", stored.side);
    }

    @Test
    public void unknownOrderGetsTheServersReason() throws Exception {
        final java.util.concurrent.BlockingQueue<String> shown = new java.util.concurrent.ArrayBlockingQueue<>(2);
        LimitOrderEntry entry = new LimitOrderEntry(new BaseSubscription.Key("ladder-test-unknown"), OrderRulesResponse.createDefault()) {
            @Override
            public void requestCqeMessage(String message, zenralio.shared.activity.orders.OrderServiceSpec serviceSpec) {
                shown.add(message);
            }
        };

        entry.modifyOrder(424242L, 10.0);

        assertEquals("Order not found", shown.poll(5, TimeUnit.SECONDS));
        // This test placed no order, so the demo list is still empty after the failed modify.
        assertTrue(standIn.orders().ordersOf("demo").isEmpty());
    }

    @Test
    public void zeroPriceIsRefusedBeforeAnythingIsSent() throws Exception {
        OrdersHandler.StoredOrder stored = placeOrder();
        LimitOrderEntry entry = new LimitOrderEntry(new BaseSubscription.Key("ladder-test-zero"), OrderRulesResponse.createDefault());

        assertTrue(!entry.isPriceValid(0.0));
        // Called despite the invalid price, to show that a refused price sends nothing.
        entry.modifyOrder(stored.id, 0.0);

        Thread.sleep(300);
        assertEquals(OrdersHandler.SUBMITTED, stored.status);
        assertEquals(150.25, stored.limitPrice, 0);
    }
}
