/*
 * Both tests run against the stubbed trading server that LoginTestSupport starts, and read its
 * OrdersHandler to see what reached the server. The first test goes through the real screens: it
 * logs in, opens a ticket from the drawer and the contract search, transmits, and then follows the
 * order through Modify and Cancel. The second test submits three orders straight through AppConfig
 * and opens the post-trade screen from a hand-built bundle. The controller fields are shared by
 * the test, postTradeOf and tearDown, so every controller still held there is destroyed after the
 * test.
 */
package zenralio.activity.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.bridge.SessionManager;
import app.contracts.select.ContractSelectedParcelable;
import app.contracts2.ConidEx;

import contract.ContractDetailsBuilder;

import control.AppConfig;
import control.FeatureFlags;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import messages.ApiError;

import orders.OrderRequest;
import orders.OrderTypeToken;
import orders.StandInOrders;

import stubs.server.OrdersHandler;
import stubs.server.TradingServer;

import zenralio.activity.login.LoginTestSupport;
import zenralio.app.R;
import zenralio.shared.activity.orders.BaseOrderEditFragment;
import zenralio.shared.ui.component.TwsSlider;

/**
 * In the classic UI (impact off): an order slid to buy on the ticket of the drawer's Buy order goes to the
 * server and the classic post-trade screen follows it: the order's status as the server reports
 * it, and the order's contract; Modify opens the ticket filled from the order, whose change
 * modifies it at the server, and Cancel then cancels it there and the screen shows it cancelled.
 */
@RunWith(RobolectricTestRunner.class)
public class PostTradeExperienceActivityTest {
    /**
     * Holds the ticket that is current; the Modify step replaces it with the edit ticket, and
     * tearDown destroys whichever one is held last.
     */
    private ActivityController<OrderEditActivity> ticket;
    /**
     * Set by postTradeOf, which destroys the old screen before it builds a new one; the group test
     * sets it itself and clears it in its finally.
     */
    private ActivityController<PostTradeExperienceActivity> postTrade;

    /**
     * The post-trade screen is torn down before the ticket, then the session and feature flags are
     * reset so that no login or flag carries over to the next test.
     */
    @After
    public void tearDown() {
        if (postTrade != null) {
            postTrade.pause().stop().destroy();
        }
        if (ticket != null) {
            ticket.pause().stop().destroy();
        }
        SessionManager.instance().logout();
        FeatureFlags.reset();
    }

    @Test
    public void aTransmittedOrderIsFollowedOnTheClassicPostTradeScreen() throws Exception {
        // Resetting here as well as in tearDown keeps a flag set by an earlier test class from
        // changing the UI this test drives.
        FeatureFlags.reset();
        TradingServer server = LoginTestSupport.startServer();
        OrdersHandler orders = (OrdersHandler) server.handlers.get(OrdersHandler.TYPE_ORDER);
        zenralio.activity.main.RootContainerActivity main = OrderTaps.mainScreen("demo");
        ticket = Robolectric.buildActivity(OrderEditActivity.class,
                OrderTaps.pick(OrderTaps.openMenuItem(main, "BUY_ORDER_EXPANDABLE"), "AAPL")).setup();
        OrderEditActivity activity = ticket.get();
        // Waits for the ticket's order rules before typing, the same wait the Modify ticket does
        // before its checks.
        assertTrue(LoginTestSupport.waitFor(activity.fragment().dataHolder()::hasOrderRules));
        ((EditText) activity.findViewById(R.id.QuantityEditor)).setText("5");
        ((EditText) activity.findViewById(R.id.LmtPriceEditor)).setText("190.5");
        // The TIF is chosen by its label here and checked at the server later as "GTC".
        OrderEditActivityTest.select(activity.findViewById(R.id.oe_tif), "Good till canceled");
        OrderEditActivityTest.slideAndConfirm(activity);
        // The stored order's id is kept so the modify and cancel checks can tell it is the same
        // order changed in place, not a new one.
        OrdersHandler.StoredOrder sent = OrderEditActivityTest.sentOrder(orders, 1);

        // the ticket gives way to the classic post-trade screen of the order
        TextView contractLine = postTradeOf(activity, OrdersHandler.SUBMITTED).findViewById(R.id.post_trade_contract_text);
        // The line's own text is the failure message, so a failed check shows what the screen
        // held.
        assertTrue(contractLine.getText().toString(), contractLine.getText().toString().startsWith("AAPL"));

        // Modify opens the router's ticket filled from the order; the changed quantity modifies it at the server
        postTrade.get().findViewById(R.id.post_trade_modify_button).performClick();
        // The first ticket is destroyed before its field is overwritten; tearDown only sees the
        // field, so it could not destroy that ticket after this.
        ticket.pause().stop().destroy();
        // Modify starts the ticket with an ordinary start, so its intent is read from the
        // post-trade screen's shadow.
        ticket = Robolectric.buildActivity(OrderEditActivity.class, shadowOf(postTrade.get()).getNextStartedActivity()).setup();
        OrderEditActivity edit = ticket.get();
        EditText quantity = edit.findViewById(R.id.QuantityEditor);
        // The quantity is filled in from the order after setup, so it is waited for rather than
        // read at once.
        assertTrue(LoginTestSupport.waitFor(() -> "5".equals(quantity.getText().toString())));
        assertEquals("190.5", ((EditText) edit.findViewById(R.id.LmtPriceEditor)).getText().toString());
        assertTrue(LoginTestSupport.waitFor(edit.fragment().dataHolder()::hasOrderRules));
        assertEquals("Good till canceled", ((android.widget.Spinner) edit.findViewById(R.id.oe_tif)).getSelectedItem());
        quantity.setText("6");
        OrderEditActivityTest.slideAndConfirm(edit);
        // The same id, quantity 6, a kept GTC and the MODIFIED status together show the server
        // changed the first order rather than taking a new one.
        assertTrue(LoginTestSupport.waitFor(() -> orders.ordersOf("demo").stream()
                .anyMatch(o -> o.id == sent.id && o.quantity == 6.0 && "GTC".equals(o.tif) && OrdersHandler.MODIFIED.equals(o.status))));

        // Cancel cancels it at the server, and the screen shows it cancelled
        View cancel = postTradeOf(edit, OrdersHandler.MODIFIED).findViewById(R.id.post_trade_cancel_button);
        assertEquals(View.VISIBLE, cancel.getVisibility());
        assertEquals("Cancel order", ((TextView) cancel).getText().toString());
        cancel.performClick();
        assertTrue(LoginTestSupport.waitFor(() -> orders.ordersOf("demo").stream()
                .anyMatch(o -> o.id == sent.id && OrdersHandler.CANCELLED.equals(o.status))));
        // Read after the swap on the line above, so this is the status of the screen the cancel
        // was tapped on.
        TextView status = postTrade.get().findViewById(R.id.post_trade_status_text);
        // The message argument is worked out before waitFor runs, so on failure it shows the
        // status as it was before the wait.
        assertTrue(status.getText().toString(), LoginTestSupport.waitFor(() -> OrdersHandler.CANCELLED.equals(status.getText().toString())));
        assertEquals(View.GONE, cancel.getVisibility());
    }

    /** The post-trade screen the sending ticket gives way to, once it shows the order's status. */
    private PostTradeExperienceActivity postTradeOf(OrderEditActivity sender, String expected) throws Exception {
        // The ticket finishes only after it has started the next screen, so once it is finishing
        // its next started intent can be checked as the post-trade screen.
        assertTrue(LoginTestSupport.waitFor(sender::isFinishing));
        Intent next = shadowOf(sender).getNextStartedActivity();
        assertEquals(PostTradeExperienceActivity.class.getName(), next.getComponent().getClassName());
        if (postTrade != null) {
            postTrade.pause().stop().destroy();
        }
        postTrade = Robolectric.buildActivity(PostTradeExperienceActivity.class, next).setup();
        TextView status = postTrade.get().findViewById(R.id.post_trade_status_text);
        // The screen fills its status as the server reports it, e.g. SUBMITTED after the first
        // send and MODIFIED after the change.
        assertTrue(LoginTestSupport.waitFor(() -> expected.equals(status.getText().toString())));
        return postTrade.get();
    }

    /**
     * Opened for an order of a one-cancels-another group (as the classic ticket opens it), the
     * screen follows the group's open orders on the server and lists each with its rows; an order
     * of another group is not listed.
     */
    @Test
    public void anOcaGroupsOrdersAreListedWithTheirRows() throws Exception {
        StandInOrders standIn = new StandInOrders();
        try {
            // Two orders share group g1 at 150 and 151, and a third at 153 sits in another group;
            // only the first one's id is passed to the screen.
            long main = submit("g1", 150.00);
            submit("g1", 151.00);
            submit("other", 153.00);
            Bundle args = new Bundle();
            // This conid and exchange, the side 'S' and account U123 match what submit sends, so
            // the screen's order belongs to the group's orders.
            args.putString("zenralio.activity.conidExchange", "265598@SMART");
            args.putParcelable("zenralio.contractdetails.data", new ContractSelectedParcelable(new ContractDetailsBuilder.ContractDetailsRequest(
                    new ConidEx("265598", "SMART")).symbol("AAPL").secType("STK").build()));
            args.putLong("zenralio.act.order.orderId", main);
            args.putChar("zenralio.act.contractdetails.orderSide", 'S');
            args.putString("zenralio.act.order.oca_group_id", "g1");
            args.putString("zenralio.act.order.account", "U123");
            postTrade = Robolectric.buildActivity(PostTradeExperienceActivity.class,
                    PostTradeExperienceActivity.createIntent(RuntimeEnvironment.getApplication(), args)).setup();
            LinearLayout list = postTrade.get().findViewById(R.id.post_trade_orders);
            // Exactly two rows means both g1 orders are listed and the 153 order of the other
            // group is not, which would make three.
            assertTrue(LoginTestSupport.waitFor(() -> list.getChildCount() == 2));
            String first = ((TextView) list.getChildAt(0)).getText().toString();
            String second = ((TextView) list.getChildAt(1)).getText().toString();
            // Quantity 10 and Sell come from the fixed size and side in submit, and the rows
            // follow the order of submission, 150 before 151.
            assertTrue(first, first.contains("Limit price: 150") && first.contains("Side: Sell") && first.contains("Quantity: 10"));
            assertTrue(second, second.contains("Limit price: 151"));
        } finally {
            if (postTrade != null) {
                postTrade.pause().stop().destroy();
                // Clearing the field stops tearDown from destroying the same controller a second
                // time.
                postTrade = null;
            }
            standIn.stop();
        }
    }

    /**
     * Submits one GTC limit sell of 10 for U123 in the given group through AppConfig, and answers
     * the order id parsed from the reply message.
     */
    private static long submit(String group, double price) throws Exception {
        // A capacity of one is enough because only the single reply to this one submission is
        // polled.
        BlockingQueue<ApiError> got = new ArrayBlockingQueue<>(1);
        OrderRequest r = OrderRequest.create("U123", "265598@SMART", 10, null, null, "SMART", OrderTypeToken.LIMIT, 'S',
                price, Double.MAX_VALUE, null, null, "GTC", Boolean.FALSE, null, null, Boolean.FALSE, false);
        r.setOcaGroup(group);
        AppConfig.instance().submitOrder(r, (AppConfig.MessageHandler) got::add);
        // If no reply comes within 5 seconds, poll answers null and the getValue call fails the
        // test with a NullPointerException.
        return Long.parseLong(got.poll(5, TimeUnit.SECONDS).getValue(181));
    }
}
