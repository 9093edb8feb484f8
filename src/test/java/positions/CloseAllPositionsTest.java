package positions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import account.Account;
import control.AppConfig;
import orders.OrderMessages;
import orders.OrderRequest;
import orders.StandInOrders;
import stubs.server.OrdersHandler;
import zenralio.shared.activity.base.BaseSubscription;

/**
 * Closing all positions builds one market order a position (opposite side, same size)
 * and the submitted close-all leaves one order a position on the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CloseAllPositionsTest {
    private StandInOrders standIn;

    @Before
    public void setUp() throws Exception {
        // what TwsApp installs at start, for tests that run with a plain Application
        // (the portfolio reports its screen to the login telemetry of the session)
        if (utils.AppSessionFacade.delegate == null || utils.AppSessionFacade.getConfig() == null) {
            // The bridge is installed only when the facade lacks a delegate or config, so an
            // earlier test's setup is not replaced.
            utils.AppSessionFacade.setLoginBridge(new app.bridge.SsoLoginBridge());
        }
        standIn = new StandInOrders();
        // This account is compared later with the account stored on the server's placed order.
        AppConfig.instance().setCurrentAccount(new Account("DU1234567"));
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    /**
     * Polls at most 1500 times with 20 ms sleeps, about 30 seconds. It returns quietly on timeout,
     * and the assertions after it are then the ones that fail.
     */
    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    @Test
    public void oneClosingOrderPerPositionIsSubmitted() throws Exception {
        CloseAllPositionsLogic logic = new CloseAllPositionsLogic(response -> { }, null, null, null);
        // createOrderRequest gives null while the logic holds no positions; resume starts the
        // portfolio load.
        assertNull("nothing to close before the portfolio arrived", logic.createOrderRequest());
        logic.resume();
        waitFor(() -> logic.positions().size() == 2);

        OrderRequest request = logic.createOrderRequest();
        assertNotNull(request);
        // The close-all request carries one attached order per position, in the order the
        // positions came from the server.
        List<OrderRequest> orders = request.getAttachedOrders();
        assertEquals(2, orders.size());
        // SPY +100 is sold, TSLA -10 is bought back, both at market
        assertEquals('S', orders.get(0).getSide());
        assertEquals(100.0, orders.get(0).getSize(), 0);
        assertEquals('B', orders.get(1).getSide());
        assertEquals(10.0, orders.get(1).getSize(), 0);
        assertEquals("MKT", orders.get(1).getOrderTypeCode());

        OrdersHandler server = standIn.orders();
        // Counting stored orders first lets subList keep only those added by this submission; this
        // needs new orders to appear after existing ones in values().
        int before = server.orders.size();
        CloseAllPositionsSubscription subscription = new CloseAllPositionsSubscription(new BaseSubscription.SubscriptionKey("cap-test"));
        subscription.sendMessage(OrderMessages.createSubmitMessage(request));
        waitFor(() -> subscription.lastResponse() != null);

        assertEquals("Submitted", subscription.lastResponse().getStatus());
        // values() is copied into an ArrayList because the view it returns has no subList.
        List<OrdersHandler.StoredOrder> placed = new ArrayList<>(server.orders.values()).subList(before, server.orders.size());
        assertEquals(2, placed.size());
        assertEquals("S", placed.get(0).side);
        assertEquals(100.0, placed.get(0).quantity, 0);
        assertEquals("B", placed.get(1).side);
        assertEquals("DU1234567", placed.get(1).account);
        logic.stop();
    }

    @Test
    public void aCloseAllWithoutOrdersIsRefused() throws Exception {
        // A fresh OrderRequest has no attached orders, which is the case the server refuses.
        OrderRequest empty = new OrderRequest();
        List<String> errors = new ArrayList<>();
        AppConfig.instance().sendRequest(OrderMessages.createSubmitMessage(empty), new AppConfig.MessageHandler() {
            @Override
            public void onMessage(messages.ApiError reply) {
            }

            @Override
            public void onFailure(String reason) {
                errors.add(reason);
            }
        });
        waitFor(() -> !errors.isEmpty());
        // The refusal reaches onFailure as this exact reason text.
        assertEquals("No positions to close", errors.get(0));
    }
}
