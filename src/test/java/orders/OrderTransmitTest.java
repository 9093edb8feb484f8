package orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.brarovia.FieldTags;

import com.connection.connect.ConnectionParams;
import com.connection.connect.ConnectionType;

import control.AppConfig;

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

import pa.ConnectionBase;

import stubs.server.ClientSession;
import stubs.server.OrdersHandler;
import stubs.server.ServerData;
import stubs.server.TradingServer;

/** Orders go to the stand-in server through AppConfig; the server's status comes back to the sender. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OrderTransmitTest {
    private TradingServer server;
    private ConnectionBase connection;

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
        server = new TradingServer(ServerData.load());
        server.start(0);
        connection = new ConnectionBase(new ConnectionParams("127.0.0.1", server.getPort(), false, ConnectionType.values()[0]));
        connection.connect();
        connection.setListener(AppConfig.instance().attach(connection));
        connection.start();
        for (int i = 0; i < 100 && server.clients.isEmpty(); i++) {
            Thread.sleep(20);
        }
        // the session is taken as logged in: logging in is the login part's test
        for (ClientSession c : server.clients) {
            c.username = "demo";
        }
    }

    @After
    public void tearDown() throws Exception {
        AppConfig.instance().reset();
        connection.close();
        server.stop();
    }

    private static OrderRequest limitBuy(double quantity, double price) {
        return OrderRequest.create("U123", "265598@SMART", quantity, null, null, "SMART", OrderTypeToken.LIMIT, 'B',
                price, Double.MAX_VALUE, "1", null, "DAY", Boolean.FALSE, null, null, Boolean.FALSE, false);
    }

    private static String field(ApiError reply, FieldTags.TagHandler tag) {
        return reply.getValue(tag.getId());
    }

    @Test
    public void transmittedOrderIsKeptAndCanBeModifiedAndCancelled() throws Exception {
        Replies replies = new Replies();
        String requestId = AppConfig.instance().submitOrder(limitBuy(10, 150.25), replies);
        assertNotNull(requestId);

        ApiError status = replies.next();
        assertEquals(requestId, status.getRequestId());
        assertEquals("Submitted", field(status, FieldTags.ORDER_STATUS));
        String orderId = field(status, FieldTags.ORDER_ID);
        OrdersHandler orders = (OrdersHandler) server.handlers.get(OrdersHandler.TYPE_ORDER);
        OrdersHandler.StoredOrder stored = orders.ordersOf("demo").get(0);
        assertEquals(orderId, String.valueOf(stored.id));
        assertEquals("265598@SMART", stored.conidEx);
        assertEquals(10.0, stored.quantity, 0);
        assertEquals(150.25, stored.limitPrice, 0);

        OrderRequest modify = limitBuy(20, 149.5);
        modify.setOrderId(orderId);
        modify.setModify(Boolean.TRUE);
        AppConfig.instance().submitOrder(modify, replies);
        status = replies.next();
        assertEquals("Modified", field(status, FieldTags.ORDER_STATUS));
        assertEquals("149.5", field(status, FieldTags.LIMIT_PRICE));
        assertEquals(20.0, stored.quantity, 0);

        AppConfig.instance().submitOrder(OrderRequest.cancel("U123", orderId), replies);
        status = replies.next();
        assertEquals("Cancelled", field(status, FieldTags.ORDER_STATUS));

        AppConfig.instance().submitOrder(OrderRequest.cancel("U123", orderId), replies);
        assertEquals("Order is cancelled and can no longer be changed", replies.nextFailure().substring("failed: ".length()));
    }

    @Test
    public void bracketOrderBringsItsAttachedOrders() throws Exception {
        Replies replies = new Replies();
        OrderRequest parent = limitBuy(5, 100);
        OrderRequest stop = OrderRequest.create("U123", "265598@SMART", 5, null, null, "SMART", OrderTypeToken.STOP, 'S',
                95, Double.MAX_VALUE, "2", "1", "GTC", Boolean.FALSE, null, null, Boolean.FALSE, false);
        parent.addAttachedOrder(stop);
        AppConfig.instance().submitOrder(parent, replies);

        assertEquals("Submitted", field(replies.next(), FieldTags.ORDER_STATUS));
        OrdersHandler orders = (OrdersHandler) server.handlers.get(OrdersHandler.TYPE_ORDER);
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
        assertEquals("failed: Limit price must be a multiple of 0.01", replies.got.poll(5, TimeUnit.SECONDS));

        AppConfig.instance().submitOrder(limitBuy(0, 150.25), replies);
        assertEquals("failed: Quantity must be greater than zero", replies.got.poll(5, TimeUnit.SECONDS));

        OrdersHandler orders = (OrdersHandler) server.handlers.get(OrdersHandler.TYPE_ORDER);
        assertTrue(orders.ordersOf("demo").isEmpty());
    }

    @Test
    public void previewGivesValueCommissionAndTotal() throws Exception {
        final BlockingQueue<OrderPreviewRequest.OrderPreviewData> got = new ArrayBlockingQueue<>(2);
        OrderPreviewRequest preview = new OrderPreviewRequest();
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
        OrdersHandler orders = (OrdersHandler) server.handlers.get(OrdersHandler.TYPE_ORDER);
        assertTrue("a preview places no order", orders.ordersOf("demo").isEmpty());
    }
}
