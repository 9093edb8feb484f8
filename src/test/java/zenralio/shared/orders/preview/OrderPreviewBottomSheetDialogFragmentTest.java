package zenralio.shared.orders.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import account.Account;
import app.brarovia.FieldTags;
import app.contracts2.SecurityType;
import app.orderinfo.OrderSymbolInfo;
import control.AppConfig;
import control.PositionEventType;
import messages.MessageType;
import orders.OrderRulesParcelable;
import orders.StandInOrders;
import stubs.server.OrdersHandler;
import zenralio.activity.base.BaseActivity;
import zenralio.activity.orders.posttrade.PostTradeActivity;
import zenralio.app.R;
import zenralio.shared.activity.orders.OrderDataParcelable;
import zenralio.shared.persistent.PersistentSettings;

/**
 * The order preview sheet, opened with the ticket's arguments, shows the stand-in's preview of
 * the order (value, commission, total) and its Buy button sends the order; the post-trade screen
 * it then opens follows the order's status.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OrderPreviewBottomSheetDialogFragmentTest {

    /**
     * Empty BaseActivity subclass that only hosts the sheet through its support fragment manager.
     */
    public static class TicketActivity extends BaseActivity {
    }

    private StandInOrders standIn;

    @Before
    public void setUp() throws Exception {
        zenralio.shared.app.AppInstance.create();
        app.android.ServiceLocator.setServices(new app.bridge.PlatformBridge());
        app.resources.AndroidResources.initialize(RuntimeEnvironment.getApplication());
        PersistentSettings.init(RuntimeEnvironment.getApplication());
        standIn = new StandInOrders();
        // The account id matches the accountId "U123" that ticketArguments puts into the order
        // data.
        AppConfig.instance().setCurrentAccount(new Account("U123"));
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    /** The arguments the impact ticket gives the sheet (ImpactOrderEditFragment). */
    static Bundle ticketArguments(String conidEx, String orderType, String price) {
        OrderDataParcelable order = new OrderDataParcelable().accountId("U123").quantity("10").orderType(orderType)
                .limitPrice(price).bracketTp("false");
        MessageType rules = new MessageType(AppConfig.TYPE_ORDER_RULES);
        // With a price increment of 0.01, "150.25" is on the tick and "150.255" is not.
        rules.put(FieldTags.PRECISION, 2).put(FieldTags.PRICE_INCREMENT, "0.01");
        Bundle args = new Bundle();
        args.putString("zenralio.activity.conidExchange", conidEx);
        args.putParcelable("zenralio.act.order.orderData", order);
        args.putParcelable("zenralio.act.order.orderRules", new OrderRulesParcelable(rules.encode(), 0L));
        // 'B' is the side the stored order later reports as "B".
        args.putChar("zenralio.act.contractdetails.orderSide", 'B');
        args.putParcelable("zenralio.activity.impact.preview.order_preview_header_params",
                OrderSymbolInfo.create(SecurityType.STOCK, conidEx.startsWith("265598") ? "AAPL" : "MSFT", "SMART",
                        PositionEventType.BUY, order));
        return args;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Waits for up to 250 rounds of 20 ms, about five seconds, until the sheet found by its tag
     * has a view whose validate_order_screen is GONE. A shown preview and a refused one both end
     * in that state. If neither happens, it throws an AssertionError.
     */
    private static View waitForPreview(TicketActivity activity) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            ShadowLooper.idleMainLooper();
            OrderPreviewBottomSheetDialogFragment sheet = (OrderPreviewBottomSheetDialogFragment) activity
                    .getSupportFragmentManager().findFragmentByTag("OrderPreviewBottomSheetDialogFragment");
            View root = sheet == null ? null : sheet.getView();
            if (root != null && root.findViewById(R.id.validate_order_screen).getVisibility() == View.GONE) {
                return root;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no preview");
    }

    @Test
    public void thePreviewShowsTheOrdersCostAndBuySendsIt() throws Exception {
        // Switched off, so placing the order only closes the ticket and opens no post-trade
        // screen.
        PersistentSettings.instance.putBoolean("orderDoneScreen", false);
        TicketActivity activity = Robolectric.buildActivity(TicketActivity.class).setup().get();
        OrderPreviewBottomSheetDialogFragment.newOrderPreviewInstance(ticketArguments("265598@SMART", "LMT", "150.25"))
                .show(activity.getSupportFragmentManager());

        View root = waitForPreview(activity);
        assertEquals(View.VISIBLE, root.findViewById(R.id.order_preview_screen_content).getVisibility());
        // 10 shares × 150.25 = 1502.50, shown with two decimals and the currency.
        assertEquals("1502.50 USD", text(root, R.id.impact_order_value));
        assertTrue(text(root, R.id.order_preview_description).contains("AAPL"));
        assertEquals("10", text(root, R.id.order_preview_quantity));
        assertEquals("150.25", text(root, R.id.order_preview_price));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.order_preview_submit_buy),
                text(root, R.id.oe_transmit_button));

        root.findViewById(R.id.oe_transmit_button).performClick();
        List<OrdersHandler.StoredOrder> orders = standIn.orders().ordersOf("demo");
        // Keeps polling for up to 1500 × 20 ms, about 30 s, while no order is stored or the ticket
        // is not yet finishing, so both must happen before the asserts run.
        for (int i = 0; i < 1500 && (orders.isEmpty() || !activity.isFinishing()); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
            orders = standIn.orders().ordersOf("demo");
        }
        assertEquals(1, orders.size());
        assertEquals("B", orders.get(0).side);
        // A delta of 0 means the price and quantity must arrive exactly as entered.
        assertEquals(150.25, orders.get(0).limitPrice, 0);
        assertEquals(10, orders.get(0).quantity, 0);
        // with the order-done screen off, the ticket closes once the order is placed
        assertTrue(activity.isFinishing());
    }

    /** With the order-done screen on (the default), the sent order opens the router's post-trade screen with its status. */
    @Test
    public void theSentOrderOpensThePostTradeScreenWithItsStatus() throws Exception {
        PersistentSettings.instance.putBoolean("orderDoneScreen", true);
        TicketActivity activity = Robolectric.buildActivity(TicketActivity.class).setup().get();
        OrderPreviewBottomSheetDialogFragment.newOrderPreviewInstance(ticketArguments("265598@SMART", "LMT", "150.25"))
                .show(activity.getSupportFragmentManager());
        waitForPreview(activity).findViewById(R.id.oe_transmit_button).performClick();
        Intent started = null;
        // Polls the host's queue of started activities until the post-trade intent shows up, for
        // up to about 30 s.
        for (int i = 0; i < 1500 && started == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
            started = Shadows.shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(PostTradeActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // Built from the started intent, so the post-trade screen gets the extras the ticket sent.
        ActivityController<PostTradeActivity> controller = Robolectric.buildActivity(PostTradeActivity.class, started).setup();
        PostTradeActivity screen = controller.get();
        String status = "";
        for (int i = 0; i < 1500 && !OrdersHandler.SUBMITTED.equals(status); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
            status = text(screen.getWindow().getDecorView(), R.id.post_trade_status_text);
        }
        assertEquals(OrdersHandler.SUBMITTED, status);
        screen.findViewById(R.id.post_trade_done_button).performClick();
        assertTrue(screen.isFinishing());
        controller.destroy();
    }

    /** A price off the contract's tick: the stand-in refuses the preview, nothing can be sent. */
    @Test
    public void aRefusedPreviewShowsTheReasonAndNoBuyButton() throws Exception {
        TicketActivity activity = Robolectric.buildActivity(TicketActivity.class).setup().get();
        // Conid 272093 gives an MSFT header, and 150.255 lies off the 0.01 tick.
        OrderPreviewBottomSheetDialogFragment.newOrderPreviewInstance(ticketArguments("272093@SMART", "LMT", "150.255"))
                .show(activity.getSupportFragmentManager());

        View root = waitForPreview(activity);
        assertEquals(View.VISIBLE, root.findViewById(R.id.order_preview_error_state).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.order_preview_screen_content).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.oe_transmit_button).getVisibility());
        // the server's reason goes to the ticket's message; the sheet says the preview failed
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.order_preview_failed),
                text(root, R.id.order_preview_error_state_message));
        assertTrue(standIn.orders().ordersOf("demo").isEmpty());
    }
}
