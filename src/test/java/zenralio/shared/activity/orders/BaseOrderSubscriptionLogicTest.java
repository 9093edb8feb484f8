/*
 * Runs a BaseOrderSubscriptionLogic subclass against the server that StandInOrders starts before
 * each test and stops after it. Screen plays the ActivityRef: it hands over the order to preview
 * and queues the previews it receives. Host is a LimitOrderEntry that queues the messages it would
 * show. Controller records each rules reply. Replies arrive asynchronously, so tests wait either
 * by polling a blocking queue with a timeout or through waitFor, which keeps idling the main
 * looper.
 */
package zenralio.shared.activity.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.alrafen.orderentry.LimitOrderEntry;
import app.contracts2.ConidEx;

import control.AppConfig;
import control.Record;

import ic.OrderPreviewRequest;

import orders.OrderRequest;
import orders.OrderRulesResponse;
import orders.OrderRulesType;
import orders.OrderTypeToken;
import orders.StandInOrders;

import stubs.server.OrdersHandler;

import zenralio.shared.activity.base.BaseSubscription;

/**
 * The order ticket's controller against the stand-in server: the contract's rules come back to
 * it, a preview of the screen's order comes back with its value, a refused preview shows the
 * server's reason, and a transmitted order is taken by the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BaseOrderSubscriptionLogicTest {
    /**
     * Contract key used for the record and the good orders; the refused preview uses a different
     * key.
     */
    private static final String CONTRACT = "265598@SMART";

    /**
     * Started in setUp and stopped in tearDown for every test.
     */
    private StandInOrders standIn;

    /** The screen side: the order its fields make and what it is told. */
    private static class Screen implements ActivityRef {
        /**
         * Returned by createOrderRequest whatever the flags; it stays null unless a test sets it.
         */
        OrderRequest order;
        /**
         * A blocking queue, so a test can wait with a timeout for a preview delivered on another
         * thread.
         */
        final BlockingQueue<OrderPreviewRequest.OrderPreviewData> previews = new LinkedBlockingQueue<>();

        @Override public Activity getActivity() { return null; }
        @Override public void updateMainOrderFromOrderData() { }
        @Override public void processOrderRules(OrderRulesResponse data, char action) { }
        @Override public OrderRequest createOrderRequest(OrderRequestFlags creationParams) { return order; }
        @Override public void orderRequestFailed(String contract) { }
        @Override public void onOrderPreviewData(OrderPreviewRequest.OrderPreviewData response) { previews.add(response); }
        @Override public void onOrderSubmitted(Activity activity, Long modelId, String conid) { }
        @Override public View findViewById(int resId) { return null; }
        @Override public boolean isOCASecondaryOrder() { return false; }
        @Override public String localOrderId() { return null; }
        @Override public void onOcaGroupChanged() { }
        @Override public void onScheduleChanged() { }
        @Override public control.Record getRecordOrSnapshot() { return null; }
        @Override public app.contracts.select.ContractSelectedParcelable selectedContract() { return null; }
        @Override public androidx.activity.result.ActivityResultLauncher<android.content.Intent> registerForActivityResult(
                androidx.activity.result.ActivityResultCallback<androidx.activity.result.ActivityResult> callback) { return null; }
        @Override public void setMessageState(String message) { }
        @Override public void showAccountNotSelectedDialog() { }
        @Override public void showOcaRemoveDialog() { }
    }

    /** The controller of a classic ticket keeps the rules it is given. */
    private static class Controller extends BaseOrderSubscriptionLogic {
        /**
         * A thread-safe list, because the test thread reads it in waitFor while replies add to it.
         */
        final List<OrderRulesResponse> rules = new CopyOnWriteArrayList<>();

        Controller(OrderScreenInfo info) {
            super(info);
        }

        @Override
        public void onOrderRules(OrderRulesResponse response) {
            rules.add(response);
        }
    }

    /** The host subscription; the messages it would show are kept. */
    private static class Host extends LimitOrderEntry {
        /**
         * Filled by the override below instead of a message being shown; the refused-preview test
         * polls it.
         */
        final BlockingQueue<String> shown = new LinkedBlockingQueue<>();

        Host(String name) {
            // Starts from OrderRulesResponse.createDefault, so the host has rules before the
            // server answers.
            super(new BaseSubscription.Key(name), OrderRulesResponse.createDefault());
        }

        @Override
        public void requestCqeMessage(String message, OrderServiceSpec serviceSpec, boolean allowsRetryDialog) {
            shown.add(message);
        }
    }

    @Before
    public void setUp() throws Exception {
        // The app instance, platform services and resources must exist before a controller is
        // built. Services are installed only when none are present yet, so a second test does not
        // replace them.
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

    /**
     * Tries up to 1500 times with a 20 ms sleep, about 30 seconds in all. It returns silently on
     * timeout, so the assertion that follows is what reports the failure.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * A limit buy of 10 at 150.25. Double.MAX_VALUE leaves the stop price unset, as
     * OrderPreviewHelperTest also uses it.
     */
    private static OrderRequest limitBuy(String conidEx) {
        return OrderRequest.create("U123", conidEx, 10.0, null, null, "SMART", OrderTypeToken.LIMIT, 'B', 150.25,
                Double.MAX_VALUE, null, null, "DAY", Boolean.FALSE, null, null, Boolean.FALSE, false);
    }

    private Controller controller(Host host, Screen screen) {
        // The record comes from the app's record cache; the screen info ties it to the host and
        // screen with side 'B'.
        Record record = AppConfig.instance().getRecordCache().createRecord(new ConidEx(CONTRACT));
        return new Controller(new OrderScreenInfo(host, null, screen).record(record).side('B'));
    }

    @Test
    public void rulesOfTheContractComeBackToTheTicket() throws Exception {
        Controller controller = controller(new Host("rules-test"), new Screen());

        controller.requestRules(controller.getCurrentRecord(), 'B', OrderRulesType.INITIAL);

        // waitFor cannot fail on its own; the assertFalse below turns a timeout into a failure.
        waitFor(() -> !controller.rules.isEmpty());
        assertFalse(controller.rules.isEmpty());
        OrderRulesResponse rules = controller.getRulesResponse();
        assertNotNull(rules);
        assertTrue(rules.isComplete());
        // The type list is the assertion message, so a failure shows which types came back.
        assertTrue(rules.getOrderTypes(), rules.getOrderTypes().contains("LMT"));
        assertEquals(OrderRulesType.INITIAL, rules.getRulesType());
    }

    @Test
    public void rulesForAnotherSideThanTheTicketsAreDropped() throws Exception {
        Controller controller = controller(new Host("rules-stale"), new Screen());

        controller.requestRules(controller.getCurrentRecord(), 'B', OrderRulesType.INITIAL);
        // the user switched the ticket to sell before the buy rules came back
        controller.setOrderMode('S');
        // Requesting again for sell after setOrderMode('S') leaves the earlier buy request
        // outstanding with a side the controller no longer has.
        controller.requestRules(controller.getCurrentRecord(), 'S', OrderRulesType.INITIAL);

        waitFor(() -> !controller.rules.isEmpty());
        // After the first rules arrive, a further pause and idle give a late buy reply time to be
        // delivered before the count is checked.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("only the sell rules are taken", 1, controller.rules.size());
        assertEquals('S', controller.getOrderMode());
    }

    @Test
    public void orderTypeChangeBeforeTheFirstRulesGivesTheTicketItsRules() throws Exception {
        Controller controller = controller(new Host("rules-type-change"), new Screen());

        // the user picks another order type before the ticket's first rules came back
        controller.requestRules(controller.getCurrentRecord(), 'B', OrderRulesType.ORDER_TYPE_CHANGE);

        waitFor(() -> !controller.rules.isEmpty());
        OrderRulesResponse rules = controller.getRulesResponse();
        assertNotNull(rules);
        assertTrue(rules.getOrderTypes(), rules.getOrderTypes().contains("LMT"));
    }

    @Test
    public void previewOfTheScreensOrderShowsItsValue() throws Exception {
        Screen screen = new Screen();
        screen.order = limitBuy(CONTRACT);
        Controller controller = controller(new Host("preview-test"), screen);

        // The previewed order is the one Screen returns from createOrderRequest.
        controller.onOrderPreviewRequest(null);

        OrderPreviewRequest.OrderPreviewData data = screen.previews.poll(5, TimeUnit.SECONDS);
        assertNotNull(data);
        assertTrue(data.isValid());
        // 10 × 150.25 = 1502.50; grouping commas are removed first, so "1,502.50" also matches.
        assertEquals("1502.50", data.orderValue().replace(",", ""));
        assertTrue(controller.isPreviewReady());
    }

    @Test
    public void refusedPreviewShowsTheServersReason() throws Exception {
        Host host = new Host("preview-refused");
        Screen screen = new Screen();
        // A contract key the server refuses, so the preview fails.
        screen.order = limitBuy("999999999@SMART");
        Controller controller = controller(host, screen);

        controller.onOrderPreviewRequest(null);

        // The server's reason reaches the host through requestCqeMessage; the screen still gets an
        // invalid preview instead of none.
        String shown = host.shown.poll(5, TimeUnit.SECONDS);
        assertNotNull(shown);
        OrderPreviewRequest.OrderPreviewData empty = screen.previews.poll(5, TimeUnit.SECONDS);
        assertNotNull("the screen is not left waiting", empty);
        assertFalse(empty.isValid());
        assertFalse(controller.isPreviewReady());
    }

    @Test
    public void transmittedOrderIsTakenByTheServer() throws Exception {
        Host host = new Host("submit-test");
        Controller controller = controller(host, new Screen());

        // The host's order events receive the server's replies to this order.
        controller.submitOrder(limitBuy(CONTRACT), host.getOrderEvents());

        // The server stores the order under "demo"; the test waits until one appears there.
        waitFor(() -> !standIn.orders().ordersOf("demo").isEmpty());
        List<OrdersHandler.StoredOrder> orders = standIn.orders().ordersOf("demo");
        assertEquals(1, orders.size());
        OrdersHandler.StoredOrder stored = orders.get(0);
        assertEquals(OrdersHandler.SUBMITTED, stored.status);
        assertEquals(150.25, stored.limitPrice, 0);
        assertEquals(10.0, stored.quantity, 0);
        assertEquals("B", stored.side);
        // The host counts the request as pending after submit.
        assertFalse("the request counts as pending", host.pendingOrderIds.isEmpty());
    }
}
