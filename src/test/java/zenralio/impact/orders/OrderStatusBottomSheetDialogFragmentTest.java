/*
 * Places a limit buy order through AppConfig, reads the new order id from the first reply, then
 * opens the session's order-done sheet for that id and polls the sheet's status text until it
 * reads OrdersHandler.SUBMITTED. setUp brings up the app instance, service bridge, resources and
 * settings before it creates StandInOrders and sets account U123. That account matches the account
 * id on the ticket placeOrder builds. tearDown stops the StandInOrders each test created.
 */
package zenralio.impact.orders;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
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

import account.Account;
import app.android.ServiceLocator;
import app.brarovia.FieldTags;
import app.orders.entry.OrderFactory;
import control.AppConfig;
import messages.ApiError;
import orders.StandInOrders;
import stubs.server.OrdersHandler;
import zenralio.activity.base.BaseActivity;
import zenralio.app.R;
import zenralio.shared.activity.orders.OrderDataParcelable;
import zenralio.shared.persistent.PersistentSettings;

/**
 * The order-done sheet (the session's newOrderDoneFragment, which a swap's preview opens after
 * the order went out) follows the placed order at the stand-in and shows its status.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OrderStatusBottomSheetDialogFragmentTest {

    /**
     * Empty BaseActivity subclass, so Robolectric can build a host whose support fragment manager
     * shows the sheet.
     */
    public static class ScreenActivity extends BaseActivity {
    }

    /**
     * Created fresh in each setUp and stopped in tearDown, so no orders carry from one test to the
     * next.
     */
    private StandInOrders standIn;

    @Before
    public void setUp() throws Exception {
        zenralio.shared.app.AppInstance.create();
        ServiceLocator.setServices(new app.bridge.PlatformBridge());
        app.resources.AndroidResources.initialize(RuntimeEnvironment.getApplication());
        PersistentSettings.init(RuntimeEnvironment.getApplication());
        standIn = new StandInOrders();
        AppConfig.instance().setCurrentAccount(new Account("U123"));
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    /**
     * Submits a buy ('B') of 5 at limit 150.25 with no bracket for 265598@SMART, and returns the
     * ORDER_ID field of the first reply parsed as a long.
     */
    private long placeOrder() throws InterruptedException {
        OrderDataParcelable ticket = new OrderDataParcelable().accountId("U123").orderType("LMT").quantity("5")
                .limitPrice("150.25").bracketTp("false");
        // The handler adds every reply to this queue, but only the first one is read; with no
        // reply within 5 seconds, poll returns null and the next line fails the test.
        BlockingQueue<ApiError> replies = new ArrayBlockingQueue<>(5);
        AppConfig.instance().submitOrder(OrderFactory.Companion.createOrder(ticket, "265598@SMART", 'B', false),
                (AppConfig.MessageHandler) replies::add);
        ApiError reply = replies.poll(5, TimeUnit.SECONDS);
        return Long.parseLong(reply.getValue(FieldTags.ORDER_ID.getId()));
    }

    @Test
    public void theSheetShowsThePlacedOrdersStatus() throws Exception {
        long orderId = placeOrder();
        ScreenActivity activity = Robolectric.buildActivity(ScreenActivity.class).setup().get();
        Bundle args = new Bundle();
        // These arguments name the same contract, order id and side as placeOrder, and mark the
        // sheet as opened from a swap order; the empty tag is what the polling loop looks up.
        args.putString("zenralio.activity.conidExchange", "265598@SMART");
        args.putLong("zenralio.act.order.orderId", orderId);
        args.putChar("zenralio.act.contractdetails.orderSide", 'B');
        args.putBoolean("zenralio.activity.impact.preview.opened_from_swap_order", true);
        ServiceLocator.getSessionIntents().newOrderDoneFragment(args).show(activity.getSupportFragmentManager(), "");

        String status = "";
        // Polls at most 1500 times, 20 ms apart (about 30 seconds). Each round runs the main
        // looper's pending work, then looks up the sheet, its view and its text again, since any
        // of them may not exist yet. A missing one counts as "", so the loop keeps going and the
        // assertion reports the last text seen.
        for (int i = 0; i < 1500 && !OrdersHandler.SUBMITTED.equals(status); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
            OrderStatusBottomSheetDialogFragment sheet = (OrderStatusBottomSheetDialogFragment) activity
                    .getSupportFragmentManager().findFragmentByTag("");
            View root = sheet == null ? null : sheet.getView();
            TextView text = root == null ? null : root.findViewById(R.id.post_trade_status_text);
            status = text == null ? "" : text.getText().toString();
        }
        assertEquals(OrdersHandler.SUBMITTED, status);
    }
}
