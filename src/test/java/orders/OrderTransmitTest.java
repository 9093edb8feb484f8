/*
 * Sends orders, an order preview and an account request through AppConfig to a StandInOrders
 * server created before each test and stopped after it. Asynchronous answers are collected in
 * blocking queues polled with a five second limit. Order statuses arrive as ApiError replies,
 * while rejections come through onFailure as "failed: "-prefixed strings in the same queue. The
 * server's stored orders for "demo" are read to confirm what was kept, changed or refused.
 */
package orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.brarovia.FieldTags;

import control.AppConfig;

import app.orders.entry.OrderFactory;

import ic.OrderPreviewCallback;
import ic.OrderPreviewCallbackHolder;
import ic.OrderPreviewRequest;

import messages.ApiError;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import zenralio.shared.activity.orders.OrderDataParcelable;

import stubs.server.OrdersHandler;

/** Orders go to the stand-in server through AppConfig; the server's status comes back to the sender. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OrderTransmitTest {
    /**
     * Fresh for each test; orders() gives that server's stored orders.
     */
    private StandInOrders standIn;

    /**
     * Successes and failures share one queue of capacity 10, and add throws IllegalStateException
     * once it is full. next and nextFailure wait five seconds and then assert which kind came. A
     * timeout yields null, which fails either assertion.
     */
    private static final class Replies implements AppConfig.MessageHandler {
        final BlockingQueue<Object> got = new ArrayBlockingQueue<>(10);

        @Override
        public void onMessage(ApiError reply) {
            got.add(reply);
        }

        @Override
        public void onFailure(String reason) {
            got.add("failed: " + reason);
        }

        ApiError next() throws InterruptedException {
            Object o = got.poll(5, TimeUnit.SECONDS);
            // String.valueOf(o) as the message shows what arrived instead, including "null" on a
            // timeout.
            assertTrue(String.valueOf(o), o instanceof ApiError);
            return (ApiError) o;
        }

        String nextFailure() throws InterruptedException {
            Object o = got.poll(5, TimeUnit.SECONDS);
            assertTrue(String.valueOf(o), o instanceof String);
            return (String) o;
        }
    }

    @Before
    public void setUp() throws Exception {
        standIn = new StandInOrders();
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    /** A limit buy as the order ticket hands it over (OrderDataParcelable), made into an order by OrderFactory. */
    private static OrderRequest limitBuy(double quantity, double price) {
        OrderDataParcelable ticket = new OrderDataParcelable().accountId("U123").side("B").orderType("LMT")
                .quantity(plain(quantity)).limitPrice(plain(price)).bracketTp("false");
        return OrderFactory.Companion.createOrder(ticket, "265598@SMART", 'B', false);
    }

    /**
     * Turns a double into text without exponent or trailing zeros. For example, 10.0 gives "10",
     * 100.0 gives "100" and 150.25 stays "150.25".
     */
    private static String plain(double value) {
        return java.math.BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }

    private static String field(ApiError reply, FieldTags.TagHandler tag) {
        // Reads the reply's value by the tag's numeric id.
        return reply.getValue(tag.getId());
    }

    @Test
    public void transmittedOrderIsKeptAndCanBeModifiedAndCancelled() throws Exception {
        Replies replies = new Replies();
        // The returned request id comes back on the first status reply.
        String requestId = AppConfig.instance().submitOrder(limitBuy(10, 150.25), replies);
        assertNotNull(requestId);

        ApiError status = replies.next();
        assertEquals(requestId, status.getRequestId());
        assertEquals("Submitted", field(status, FieldTags.ORDER_STATUS));
        // The id in the status matches the stored order's numeric id as text.
        String orderId = field(status, FieldTags.ORDER_ID);
        OrdersHandler orders = standIn.orders();
        OrdersHandler.StoredOrder stored = orders.ordersOf("demo").get(0);
        assertEquals(orderId, String.valueOf(stored.id));
        assertEquals("265598@SMART", stored.conidEx);
        assertEquals(10.0, stored.quantity, 0);
        assertEquals(150.25, stored.limitPrice, 0);

        // A modify is a new limit buy carrying the existing order id and the modify flag.
        OrderRequest modify = limitBuy(20, 149.5);
        modify.setOrderId(orderId);
        modify.setModify(Boolean.TRUE);
        AppConfig.instance().submitOrder(modify, replies);
        status = replies.next();
        assertEquals("Modified", field(status, FieldTags.ORDER_STATUS));
        assertEquals("149.5", field(status, FieldTags.LIMIT_PRICE));
        // This is the stored object fetched before the modify, so the server changed that order in
        // place.
        assertEquals(20.0, stored.quantity, 0);

        AppConfig.instance().submitOrder(OrderRequest.cancel("U123", orderId), replies);
        status = replies.next();
        assertEquals("Cancelled", field(status, FieldTags.ORDER_STATUS));

        // Cancelling an already cancelled order fails. substring strips the "failed: " prefix the
        // handler added.
        AppConfig.instance().submitOrder(OrderRequest.cancel("U123", orderId), replies);
        assertEquals("Order is cancelled and can no longer be changed", replies.nextFailure().substring("failed: ".length()));
    }

    @Test
    public void bracketOrderBringsItsAttachedOrders() throws Exception {
        Replies replies = new Replies();
        OrderRequest parent = limitBuy(5, 100);
        // A stop sell of 5 with stop price 95 is attached to the parent; the assertions below
        // confirm that price and type.
        OrderRequest stop = OrderRequest.create("U123", "265598@SMART", 5, null, null, "SMART", OrderTypeToken.STOP, 'S',
                95, Double.MAX_VALUE, "2", "1", "GTC", Boolean.FALSE, null, null, Boolean.FALSE, false);
        parent.addAttachedOrder(stop);
        AppConfig.instance().submitOrder(parent, replies);

        // One status for the parent, yet two orders are stored. The child comes second, and its
        // parentId is the parent's id.
        assertEquals("Submitted", field(replies.next(), FieldTags.ORDER_STATUS));
        OrdersHandler orders = standIn.orders();
        assertEquals(2, orders.ordersOf("demo").size());
        OrdersHandler.StoredOrder child = orders.ordersOf("demo").get(1);
        assertEquals("STP", child.type);
        assertEquals(95.0, child.stopPrice, 0);
        assertEquals(Long.valueOf(orders.ordersOf("demo").get(0).id), child.parentId);
    }

    @Test
    public void badPriceOrQuantityIsRejectedWithTheReason() throws Exception {
        Replies replies = new Replies();
        AppConfig.instance().submitOrder(limitBuy(10, 150.255), replies);
        // The queue is polled directly and compared with the whole string, prefix included.
        // 150.255 has three decimals against a 0.01 step.
        assertEquals("failed: Limit price must be a multiple of 0.01", replies.got.poll(5, TimeUnit.SECONDS));

        AppConfig.instance().submitOrder(limitBuy(0, 150.25), replies);
        assertEquals("failed: Quantity must be greater than zero", replies.got.poll(5, TimeUnit.SECONDS));

        OrderDataParcelable unknown = new OrderDataParcelable().accountId("U123").side("B").orderType("LMT")
                .quantity("1").limitPrice("10").bracketTp("false");
        // The same ticket on the contract "999@SMART", which the server does not know.
        AppConfig.instance().submitOrder(OrderFactory.Companion.createOrder(unknown, "999@SMART", 'B', false), replies);
        assertEquals("failed: Unknown contract 999@SMART", replies.got.poll(5, TimeUnit.SECONDS));

        OrdersHandler orders = standIn.orders();
        // None of the three refused orders was stored.
        assertTrue(orders.ordersOf("demo").isEmpty());
    }

    @Test
    public void previewGivesValueCommissionAndTotal() throws Exception {
        final BlockingQueue<OrderPreviewRequest.OrderPreviewData> got = new ArrayBlockingQueue<>(2);
        OrderPreviewRequest preview = new OrderPreviewRequest();
        // The preview is filled from an order of 300 at 150.25. The order value is 300 × 150.25 =
        // 45075.00, and with the 1.50 commission the total is 45076.50.
        limitBuy(300, 150.25).fillPreviewRequest(preview);
        preview.addField(FieldTags.COST_REPORT.withValue(true));

        AppConfig.instance().requestOrderPreview(preview, new OrderPreviewCallbackHolder(new OrderPreviewCallback() {
            @Override
            public void onOrderPreviewData(OrderPreviewRequest.OrderPreviewData data) {
                got.add(data);
            }
        }));

        OrderPreviewRequest.OrderPreviewData data = got.poll(5, TimeUnit.SECONDS);
        assertNotNull(data);
        assertTrue(data.isValid());
        assertEquals("45075.00", data.orderValue());
        assertEquals("1.50", data.commission());
        assertEquals("45076.50", data.total());
        OrdersHandler orders = standIn.orders();
        // A preview only reports figures; nothing is stored as an order.
        assertTrue("a preview places no order", orders.ordersOf("demo").isEmpty());
    }

    @Test
    public void ticketGetsTheAccountsBuyingPower() throws Exception {
        final BlockingQueue<AccountRelatedData> got = new ArrayBlockingQueue<>(2);
        // LinkedHashSet keeps the requested keys in the order given.
        java.util.Set<String> keys = new java.util.LinkedHashSet<>(java.util.Arrays.asList("BuyingPower", "AvailableFunds"));

        // Asks for those keys for account U1234567 in USD. The result's values are looked up by
        // the same key names.
        AppConfig.instance().sendRequest(AccountOrderRequest.Companion.createForKeys(keys, "U1234567", "USD"),
                new SubscriptionCallbackWrapper(new OrderCallback() {
                    @Override
                    public void onOrderResult(AccountRelatedData result) {
                        got.add(result);
                    }
                }));

        AccountRelatedData data = got.poll(5, TimeUnit.SECONDS);
        assertNotNull(data);
        assertEquals("U1234567", data.getAccountId());
        assertEquals("25000.00", data.getValues().get("BuyingPower"));
        assertEquals("25000.00", data.getValues().get("AvailableFunds"));
    }
}
