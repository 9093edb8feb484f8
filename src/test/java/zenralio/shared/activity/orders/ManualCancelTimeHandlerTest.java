/*
 * Checks ManualCancelTimeHandler cancelling an order against the StandInOrders server. placeOrder
 * submits a real limit order through AppConfig and reads its id from the reply. A Ticket, which is
 * both the handler's listener and its cancel callback, logs what it is told into a bounded queue.
 * Without the manual-cancel-time flag the cancel goes out at once. With the flag a dialog fragment
 * asks first, and its buttons decide. The server's stored order status shows whether a cancel
 * arrived.
 */
package zenralio.shared.activity.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import account.Account;
import app.brarovia.FieldTags;
import app.orders.entry.OrderFactory;
import control.AppConfig;
import messages.ApiError;
import orders.BaseLogic;
import orders.OrderCancelCallback;
import orders.StandInOrders;
import stubs.server.OrdersHandler;

/** The order ticket's cancel (its "cancel order" button): the placed order is cancelled on the server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ManualCancelTimeHandlerTest {
    private StandInOrders standIn;

    @Before
    public void setUp() throws Exception {
        standIn = new StandInOrders();
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    /** The ticket's side of the cancel: its order, whether it allows a cancel, what it is told. */
    private static final class Ticket implements ManualCancelTimeHandler.Listener, OrderCancelCallback {
        /**
         * Holds "started", "kept", "failed: ..." or the BaseLogic of a success, in arrival order;
         * with capacity 5, add throws once it is full.
         */
        final BlockingQueue<Object> told = new ArrayBlockingQueue<>(5);
        final Long orderId;
        final boolean allowed;
        /**
         * Null unless a test sets it; the time dialog needs a real activity's fragment manager.
         */
        FragmentActivity activity;

        Ticket(Long orderId, boolean allowed) {
            this.orderId = orderId;
            this.allowed = allowed;
        }

        @Override public FragmentActivity activity() { return activity; }
        @Override public Long orderId() { return orderId; }
        @Override public boolean cancelIsAllowed() { return allowed; }
        @Override public void cancelStarted() { told.add("started"); }
        /**
         * The ticket handles the cancel's answer itself, so success and failure both land in
         * `told`.
         */
        @Override public OrderCancelCallback cancelOrderProcessor() { return this; }
        /**
         * Run when the time dialog's negative button is pressed; it logs "kept".
         */
        @Override public Runnable negativeCalBack() { return () -> told.add("kept"); }
        @Override public DialogInterface.OnDismissListener dialogDismissListener() { return null; }
        @Override public void onCancelFailed(String message) { told.add("failed: " + message); }
        @Override public void onCancelSucceeded(BaseLogic logic) { told.add(logic); }
    }

    private long placeOrder() throws Exception {
        // Only the first reply is read.
        BlockingQueue<ApiError> replies = new ArrayBlockingQueue<>(2);
        OrderDataParcelable ticket = new OrderDataParcelable().accountId("U123").side("B").orderType("LMT")
                .quantity("10").limitPrice("150.25").bracketTp("false");
        // The cast gives the method reference a target type, so replies::add serves as the message
        // handler.
        AppConfig.instance().submitOrder(OrderFactory.Companion.createOrder(ticket, "265598@SMART", 'B', false), (AppConfig.MessageHandler) replies::add);
        // The order id comes from the reply's ORDER_ID field. If no reply comes within 5 seconds,
        // poll returns null and this line throws, failing the test.
        return Long.parseLong(replies.poll(5, TimeUnit.SECONDS).getValue(FieldTags.ORDER_ID.getId()));
    }

    @Test
    public void cancelReachesTheServerAndItsAnswerComesBack() throws Exception {
        long orderId = placeOrder();
        Ticket ticket = new Ticket(orderId, true);

        // Account flags 0: no time dialog, so the cancel is sent straight away.
        new ManualCancelTimeHandler(ticket).start(new Account("U123", "", 0));

        assertEquals("started", ticket.told.poll(5, TimeUnit.SECONDS));
        Object answer = ticket.told.poll(5, TimeUnit.SECONDS);
        assertTrue(String.valueOf(answer), answer instanceof BaseLogic);
        // The success carries the cancelled order's id as a string.
        assertEquals(String.valueOf(orderId), ((BaseLogic) answer).getOrderId());
        OrdersHandler.StoredOrder stored = standIn.orders().ordersOf("demo").get(0);
        assertEquals(OrdersHandler.CANCELLED, stored.status);

        // a second cancel of the cancelled order is refused, and the ticket is told why
        new ManualCancelTimeHandler(ticket).start(new Account("U123", "", 0));
        assertEquals("started", ticket.told.poll(5, TimeUnit.SECONDS));
        // The server's refusal text is passed through onCancelFailed, after "failed: ".
        assertEquals("failed: Order is cancelled and can no longer be changed", ticket.told.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void noCancelIsSentWhenTheTicketDoesNotAllowIt() throws Exception {
        long orderId = placeOrder();

        // One ticket refuses the cancel and the other has no order id; neither may send a cancel.
        new ManualCancelTimeHandler(new Ticket(orderId, false)).start(new Account("U123", "", 0));
        new ManualCancelTimeHandler(new Ticket(null, true)).start(new Account("U123", "", 0));

        // The pause gives any cancel that was sent time to reach the server before the status is
        // checked.
        Thread.sleep(300);
        assertEquals("Submitted", standIn.orders().ordersOf("demo").get(0).status);
    }

    @Test
    public void accountWithAManualCancelTimeIsAskedForTheTimeFirst() throws Exception {
        long orderId = placeOrder();
        Ticket ticket = new Ticket(orderId, true);
        // A real FragmentActivity with the app theme, so the dialog fragment can be shown on it.
        ticket.activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ticket.activity.setTheme(zenralio.app.R.style.AppTheme);
        // FLAG_MANUAL_CANCEL_TIME makes the handler show the time dialog before any cancel.
        Account account = new Account("U123", "", Account.FLAG_MANUAL_CANCEL_TIME);

        // Cancel in the time dialog keeps the order
        new ManualCancelTimeHandler(ticket).start(account);
        AlertDialog dialog = shownTimeDialog(ticket.activity);
        // The negative button only runs negativeCalBack; the order stays submitted.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("kept", ticket.told.poll(5, TimeUnit.SECONDS));
        assertEquals("Submitted", standIn.orders().ordersOf("demo").get(0).status);

        // OK sends the cancel
        new ManualCancelTimeHandler(ticket).start(account);
        shownTimeDialog(ticket.activity).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("started", ticket.told.poll(5, TimeUnit.SECONDS));
        assertTrue(ticket.told.poll(5, TimeUnit.SECONDS) instanceof BaseLogic);
        assertEquals(OrdersHandler.CANCELLED, standIn.orders().ordersOf("demo").get(0).status);
    }

    private static AlertDialog shownTimeDialog(FragmentActivity activity) {
        // Idling first runs the pending fragment transaction, so the fragment can then be found by
        // its tag.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ManualCancelTimeDialog fragment = (ManualCancelTimeDialog) activity.getSupportFragmentManager()
                .findFragmentByTag(BaseOrderEditFragment.MANUAL_CANCEL_TIME_TAG);
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }
}
