/*
 * Submits a limit order through AppConfig to the StandInOrders instance. It then opens the modify
 * screen on that working order with the intent extras the screen reads: contract, order id, old
 * and new price, side, and order rules. The test checks the summary text, picks a ladder row,
 * transmits, and polls until the stored order is marked modified. The order must therefore exist
 * before the screen starts, and the rules must carry the price increment the ladder is built from.
 */
package zenralio.activity.alrafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.brarovia.FieldTags;
import app.orders.entry.OrderFactory;

import control.AppConfig;

import messages.ApiError;
import messages.MessageType;

import orders.OrderRequest;
import orders.OrderRulesParcelable;
import orders.StandInOrders;

import stubs.server.OrdersHandler;

import zenralio.app.R;
import zenralio.shared.activity.orders.OrderDataParcelable;

/**
 * The price ladder's modify screen: it shows "buy, price from old to new" over a ladder of prices one
 * increment apart, and transmit sends the working order again at the picked price.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AlraFenModifyOrderActivityTest {
    private StandInOrders standIn;

    @Before
    public void setUp() throws Exception {
        // Application-wide objects the screen needs are created before any activity is built.
        zenralio.shared.app.AppInstance.create();
        // Services are registered only when none are present, so a set registered by an earlier
        // test is left in place.
        if (!app.android.ServiceLocator.hasServices()) {
            app.android.ServiceLocator.setServices(new app.bridge.PlatformBridge());
        }
        app.resources.AndroidResources.initialize(RuntimeEnvironment.getApplication());
        standIn = new StandInOrders();
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    @Test
    public void transmitSendsTheOrderAtTheSteppedPrice() throws Exception {
        OrderDataParcelable ticket = new OrderDataParcelable().accountId("U123").side("B").orderType("LMT")
                .quantity("10").limitPrice("150.25").bracketTp("false");
        OrderRequest order = OrderFactory.Companion.createOrder(ticket, "265598@SMART", 'B', false);
        BlockingQueue<ApiError> replies = new ArrayBlockingQueue<>(2);
        AppConfig.instance().submitOrder(order, (AppConfig.MessageHandler) replies::add);
        // Waits up to five seconds for the reply to the submission. The reply itself is not
        // checked; only the stored order read next is used.
        replies.poll(5, TimeUnit.SECONDS);
        OrdersHandler.StoredOrder stored = standIn.orders().ordersOf("demo").get(0);

        // Precision 2 and increment 0.25 define the ladder: rows 0.25 apart, shown with two
        // decimals.
        MessageType rules = new MessageType(AppConfig.TYPE_ORDER_RULES);
        rules.put(FieldTags.PRECISION, 2).put(FieldTags.PRICE_INCREMENT, "0.25");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlraFenModifyOrderActivity.class)
                .putExtra("zenralio.activity.conidExchange", "265598@SMART")
                .putExtra("zenralio.act.order.orderId", stored.id)
                .putExtra("zenralio.activity.alrafen.basePrice", "150.25")
                .putExtra("zenralio.activity.alrafen.newPrice", "149.50")
                .putExtra("zenralio.act.contractdetails.orderSide", 'B')
                .putExtra("zenralio.act.order.orderRules", new OrderRulesParcelable(rules.encode(), 0L));
        AlraFenModifyOrderActivity activity = Robolectric.buildActivity(AlraFenModifyOrderActivity.class, intent).setup().get();

        String summary = ((TextView) activity.findViewById(R.id.summary_text)).getText().toString();
        assertTrue(summary, summary.contains("150.25") && summary.contains("149.50"));

        // the ladder is one increment (0.25) a row, centred on the new price: pick the row above it
        ViewGroup rows = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.price_list)).getChildAt(0);
        // The centre row, at child count over two, holds the new price 149.50. The row before it
        // is one increment higher: 149.50 plus 0.25 gives 149.75.
        TextView above = (TextView) rows.getChildAt(rows.getChildCount() / 2 - 1);
        assertEquals("149.75", above.getText().toString());
        above.performClick();

        activity.findViewById(R.id.transmit_button).performClick();
        // Transmission completes through posted work, so the main looper is pumped up to 1500
        // times, with 20 ms sleeps, until the status changes.
        for (int i = 0; i < 1500 && !OrdersHandler.MODIFIED.equals(stored.status); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals(OrdersHandler.MODIFIED, stored.status);
        assertEquals(149.75, stored.limitPrice, 0);
        // There is still one stored order, because the modify sends the same order again rather
        // than adding a new one.
        assertEquals(1, standIn.orders().ordersOf("demo").size());
    }
}
