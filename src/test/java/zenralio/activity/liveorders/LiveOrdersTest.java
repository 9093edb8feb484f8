/*
 * Exercises the orders and trades screen against a local trading server. Static helpers log the
 * demo user in, submit orders through AppConfig, and open the screen until its orders list has
 * enough rows laid out to read. The tests cover several behaviours: listed order fields, and
 * tapping a working order into the ticket to cancel or modify it at the server. They also cover
 * the cancel processor's dialogs, page invalidation, the route's refusal before login, the tab
 * kept across recreation, and the hide-filled preference. An @After logout after every test leaves
 * the shared session signed out.
 */
package zenralio.activity.liveorders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;
import static zenralio.activity.login.LoginTestSupport.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.bridge.SessionManager;
import app.brarovia.FieldTags;
import common.BaseError;
import control.AppConfig;
import login.LoginMode;
import messages.MessageType;
import session.LoginRequestCallback;
import stubs.server.TradingServer;
import zenralio.activity.login.LoginTestSupport;
import zenralio.app.R;
import zenralio.shared.orderstrades.OrdersTradesIntentBuilder;
import zenralio.shared.orderstrades.OrdersTradesPageType;
import zenralio.shared.orderstrades.OrdersTradesUtils;
import zenralio.shared.persistent.UserPersistentStorage;

/**
 * The orders tab of the orders and trades screen lists the orders the app sent; the app's
 * route into the screen; the user's status filter of the list.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveOrdersTest {

    @After
    public void tearDown() {
        // SessionManager is one shared instance, so without this the login would carry into the
        // next test.
        SessionManager.instance().logout();
    }

    /**
     * Logs in as the demo user and blocks until AppConfig reports the network login. The callback
     * here only records the outcome; the test relies on the wait.
     */
    public static void login() throws Exception {
        List<Object> outcomes = new ArrayList<>();
        LoginRequestCallback cb = new LoginRequestCallback() {
            @Override public void onSuccess(LoginMode mode) { outcomes.add(mode); }
            @Override public void onError(BaseError error) { outcomes.add(error); }
        };
        cb.setUsername("demo");
        cb.setPassword("demo123");
        SessionManager.instance().login(cb);
        // The assertion fails the test when waitFor gives false, as when the login does not come
        // through.
        assertTrue(waitFor(() -> AppConfig.instance().isNetLoggedIn()));
    }

    /**
     * Submits one order and waits for the server's first reply. Every field is a string put
     * straight into the message. When limit is null, as for market orders, the message has no
     * limit price.
     */
    public static void order(String conidEx, String side, String qty, String type, String limit) throws Exception {
        MessageType m = new MessageType(AppConfig.TYPE_ORDER).put(FieldTags.CONIDEX, conidEx).put(FieldTags.SIDE, side)
                .put(FieldTags.QUANTITY, qty).put(FieldTags.ORDER_TYPE, type);
        if (limit != null) {
            m.put(FieldTags.LIMIT_PRICE, limit);
        }
        List<Object> replies = new ArrayList<>();
        AppConfig.instance().submitOrder(m, new AppConfig.MessageHandler() {
            @Override public void onMessage(messages.ApiError reply) { replies.add(reply); }
            @Override public void onFailure(String reason) { replies.add(reason); }
        });
        // The first reply must come through onMessage as an ApiError. A failure reason string
        // fails the test, with that reason as the assertion message.
        assertTrue(waitFor(() -> !replies.isEmpty()));
        assertTrue(String.valueOf(replies.get(0)), replies.get(0) instanceof messages.ApiError);
    }

    /**
     * Opens the screen from the given intent and waits until the orders list has an adapter with
     * at least rows items.
     */
    public static RecyclerView openOrders(Intent intent, int rows) throws Exception {
        OrdersTradesActivity activity = Robolectric.buildActivity(OrdersTradesActivity.class, intent).setup().get();
        assertTrue(waitFor(() -> {
            RecyclerView list = activity.findViewById(R.id.live_orders_list);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() >= rows;
        }));
        RecyclerView list = activity.findViewById(R.id.live_orders_list);
        // Measuring and laying out the list at 1000 by 2000 makes RecyclerView bind view holders.
        // Without this, findViewHolderForAdapterPosition gives null and text throws.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    /**
     * Reads one TextView in a laid-out row. The row must have a bound holder, or this throws a
     * NullPointerException.
     */
    static String text(RecyclerView list, int row, int viewId) {
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(viewId)).getText().toString();
    }

    @Test
    public void ordersTabListsTheSessionsOrdersWithTheirStatus() throws Exception {
        TradingServer server = LoginTestSupport.startServer();
        login();
        // Sends two orders: a buy limit order of 10 at 150.00 first, then a sell market order of
        // 5.
        order("265598@NASDAQ", "B", "10", "LMT", "150.00");
        order("272093@NASDAQ", "S", "5", "MKT", null);

        // Opens the list once it holds both rows. Row 0 is the later market order, shown as
        // Filled. Row 1 is the first limit order, shown as Submitted with side and size BUY 10.
        RecyclerView list = openOrders(new OrdersTradesIntentBuilder(OrdersTradesPageType.ORDERS)
                .toIntent(RuntimeEnvironment.getApplication()), 2);
        assertNotNull(list.findViewHolderForAdapterPosition(1));
        assertEquals("MSFT", text(list, 0, R.id.COLUMN_0));
        assertEquals("Filled", text(list, 0, R.id.order_status));
        assertEquals("AAPL", text(list, 1, R.id.COLUMN_0));
        assertEquals("BUY 10", text(list, 1, R.id.order_side_size));
        assertEquals("Submitted", text(list, 1, R.id.order_status));
    }

    /** From the drawer's Orders: a tap on a working order opens it on the ticket, whose cancel slider cancels it at the server. */
    @Test
    public void anOrdersRowOpensTheOrderWhichCancelsIt() throws Exception {
        TradingServer server = LoginTestSupport.startServer();
        // The server's order handler is kept so the test can read back the order's status as the
        // server holds it.
        stubs.server.OrdersHandler orders = (stubs.server.OrdersHandler) server.handlers.get(stubs.server.OrdersHandler.TYPE_ORDER);
        zenralio.activity.main.RootContainerActivity main = zenralio.activity.orders.OrderTaps.mainScreen("demo");
        order("265598@NASDAQ", "B", "4", "LMT", "150.00");
        RecyclerView list = openOrders(zenralio.activity.orders.OrderTaps.openMenuItem(main, "ORDERS_TRADES"), 1);
        // Clears started intents recorded so far, so the next one read is the ticket started by
        // the row tap.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent ticket = zenralio.activity.orders.OrderTaps.next(main);
        assertEquals(app.android.ServiceLocator.getActivityRouter().getOrdersActivity().getName(), ticket.getComponent().getClassName());
        org.robolectric.android.controller.ActivityController<zenralio.activity.orders.OrderEditActivity> shown =
                Robolectric.buildActivity(zenralio.activity.orders.OrderEditActivity.class, ticket).setup();
        zenralio.activity.orders.OrderEditActivity edit = shown.get();
        // The ticket fills in asynchronously; a quantity of 4 shows the sent order was loaded into
        // it.
        assertTrue(waitFor(() -> "4".equals(((TextView) edit.findViewById(R.id.QuantityEditor)).getText().toString())));
        zenralio.shared.ui.component.TwsSlider cancel = edit.findViewById(R.id.SliderCancel);
        assertTrue(waitFor(() -> cancel.getVisibility() == android.view.View.VISIBLE));
        // Moves the slider to its end and ends the touch, which raises the confirmation dialog.
        // Its positive button then sends the cancel.
        cancel.setProgress(cancel.getMax());
        shadowOf(cancel).getOnSeekBarChangeListener().onStopTrackingTouch(cancel);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls the server's record of the demo user's first order until its status is CANCELLED.
        assertTrue(waitFor(() -> stubs.server.OrdersHandler.CANCELLED.equals(orders.ordersOf("demo").get(0).status)));
        // Takes the ticket through pause, stop and destroy, so its lifecycle ends before the next
        // test.
        shown.pause().stop().destroy();
    }

    /** The orders page's cancel processor: a cancel the server took tells of no failure; a refused one shows the server's reason. */
    @Test
    public void aTakenCancelShowsNoFailureAndARefusedOneShowsTheReason() throws Exception {
        LoginTestSupport.startServer();
        login();
        OrdersTradesActivity activity = Robolectric.buildActivity(OrdersTradesActivity.class, new OrdersTradesIntentBuilder(
                OrdersTradesPageType.ORDERS).toIntent(RuntimeEnvironment.getApplication())).setup().get();
        // Reaches the orders page in the screen's page container and takes its live orders
        // subscription. Its cancel processor is then called directly, with no cancel sent to a
        // server.
        app.orders.ui2.LiveOrdersSubscription subscription = ((OrdersFragment) ((OrdersTradesFragment) activity.fragment())
                .getChildFragmentManager().findFragmentById(R.id.orders_trades_page)).getSubscription();
        // With no message (a null second argument) no dialog is shown. With the message "Order is
        // filled", an AlertDialog shows exactly that text.
        subscription.getCancelProcessor().onCancelSucceeded(new orders.BaseLogic("7", null, null));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(org.robolectric.shadows.ShadowDialog.getLatestDialog());
        subscription.getCancelProcessor().onCancelSucceeded(new orders.BaseLogic("7", "Order is filled", null));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Order is filled", shadowOf((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getMessage().toString());
    }

    /** An invalidation broadcast while no page is attached (after one was) marks the orders and trades pages invalid. */
    @Test
    public void anInvalidationWithNoPageAttachedIsKept() {
        // Builds a subscription directly under its own key and binds then unbinds a page. After
        // this, a page was attached once but none is attached now.
        app.orders.ui2.OrdersTradesSubscription subscription = new app.orders.ui2.OrdersTradesSubscription(
                new zenralio.shared.activity.base.BaseSubscription.SubscriptionKey("OrdersTradesSubscriptionTest"));
        subscription.bind(new OrdersFragment());
        subscription.unbind();
        // sendBroadcastSync delivers the invalidation before it returns, so the flag can be
        // checked straight away.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
                .sendBroadcastSync(new Intent("INVALIDATE_LORVAVIA_PAGES"));
        assertTrue(subscription.getInvalidatedFlag().get());
        subscription.destroy();
    }

    /** A working order opened from the drawer's Orders with a new quantity shows the modify slider, which sends it. */
    @Test
    public void aChangedWorkingOrderIsModifiedWithItsModifySlider() throws Exception {
        TradingServer server = LoginTestSupport.startServer();
        // As in the cancel test, the handler is kept to read back the status and quantity the
        // server stores.
        stubs.server.OrdersHandler orders = (stubs.server.OrdersHandler) server.handlers.get(stubs.server.OrdersHandler.TYPE_ORDER);
        zenralio.activity.main.RootContainerActivity main = zenralio.activity.orders.OrderTaps.mainScreen("demo");
        order("265598@NASDAQ", "B", "4", "LMT", "150.00");
        RecyclerView list = openOrders(zenralio.activity.orders.OrderTaps.openMenuItem(main, "ORDERS_TRADES"), 1);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        org.robolectric.android.controller.ActivityController<zenralio.activity.orders.OrderEditActivity> shown =
                Robolectric.buildActivity(zenralio.activity.orders.OrderEditActivity.class, zenralio.activity.orders.OrderTaps.next(main)).setup();
        zenralio.activity.orders.OrderEditActivity edit = shown.get();
        TextView quantity = edit.findViewById(R.id.QuantityEditor);
        assertTrue(waitFor(() -> "4".equals(quantity.getText().toString())));
        // Changing the quantity from 4 to 6 makes the ticket a modification. The modify slider
        // must become visible and enabled, and the cancel slider must be hidden.
        quantity.setText("6");
        zenralio.shared.ui.component.TwsSlider modify = edit.findViewById(R.id.SliderTransmitModify);
        assertTrue(waitFor(() -> modify.getVisibility() == android.view.View.VISIBLE && modify.isEnabled()));
        assertEquals(android.view.View.GONE, edit.findViewById(R.id.SliderCancel).getVisibility());
        modify.setProgress(modify.getMax());
        shadowOf(modify).getOnSeekBarChangeListener().onStopTrackingTouch(modify);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> stubs.server.OrdersHandler.MODIFIED.equals(orders.ordersOf("demo").get(0).status)));
        // The server must store the new quantity of 6.0 exactly, with a delta of 0.
        assertEquals(6.0, orders.ordersOf("demo").get(0).quantity, 0);
        shown.pause().stop().destroy();
    }

    @Test
    public void theAppsRouteOpensTheOrdersTabOnlyWhenTradingIsAllowed() throws Exception {
        LoginTestSupport.startServer();
        // A plain Activity is the host the route starts the screen from.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Before any login, the route opens nothing and starts no screen.
        assertSame(OrdersTradesUtils.ScreenOpenResult.NOT_OPENED,
                OrdersTradesUtils.openOrdersTradesScreen(host, OrdersTradesPageType.ORDERS, false));

        login();
        order("265598@NASDAQ", "B", "3", "LMT", "100.00");
        // After a login and one order, the route starts the screen as a leaf. The tab extra must
        // name orders, and the list's first row reads BUY 3.
        assertSame(OrdersTradesUtils.ScreenOpenResult.OPENED_AS_LEAF,
                OrdersTradesUtils.openOrdersTradesScreen(host, OrdersTradesPageType.ORDERS, false));
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(OrdersTradesActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("orders", started.getStringExtra("zenralio.activity.orderstrades.destination.tab"));
        RecyclerView list = openOrders(started, 1);
        assertEquals("BUY 3", text(list, 0, R.id.order_side_size));
    }

    /** The screen recreated (a rotation) after the user picked the trades tab keeps that tab selected over its page. */
    @Test
    public void thePickedTabStaysSelectedWhenTheScreenIsRecreated() throws Exception {
        LoginTestSupport.startServer();
        login();
        // Keeps the controller so the same activity can be recreated, as on a rotation.
        org.robolectric.android.controller.ActivityController<OrdersTradesActivity> controller = Robolectric.buildActivity(
                OrdersTradesActivity.class, new OrdersTradesIntentBuilder(OrdersTradesPageType.ORDERS)
                        .toIntent(RuntimeEnvironment.getApplication())).setup();
        com.google.android.material.tabs.TabLayout tabs = controller.get().findViewById(R.id.orders_trades_tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Tabs are matched by their tag. The identity check works because the tag is the enum
            // constant itself.
            if (tabs.getTabAt(i).getTag() == OrdersTradesPageType.TRADES) {
                tabs.getTabAt(i).view.performClick();
            }
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // recreate rebuilds the activity. The tabs and the screen fragment must be looked up again
        // afterwards, since the old references belong to the destroyed instance.
        controller.recreate();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        OrdersTradesFragment screen = (OrdersTradesFragment) controller.get().fragment();
        tabs = controller.get().findViewById(R.id.orders_trades_tabs);
        assertSame(OrdersTradesPageType.TRADES, tabs.getTabAt(tabs.getSelectedTabPosition()).getTag());
        // The page in the container must be of the class pageClass gives for TRADES, and the
        // screen must report TRADES as its current page.
        assertSame(OrdersTradesFragment.pageClass(OrdersTradesPageType.TRADES),
                screen.getChildFragmentManager().findFragmentById(R.id.orders_trades_page).getClass());
        assertSame(OrdersTradesPageType.TRADES, screen.currentPage());
    }

    @Test
    public void filledOrdersAreLeftOutWhenTheUserHidesThem() throws Exception {
        LoginTestSupport.startServer();
        login();
        // A market buy of 1 is expected to fill, and a limit sell of 2 to stay Submitted. Once
        // filled orders are hidden, only the sell may show.
        order("76792991@NASDAQ", "B", "1", "MKT", null);
        order("265598@NASDAQ", "S", "2", "LMT", "300.00");
        // User storage may not exist yet in this process, so it is set up for the demo user before
        // the preference is written.
        if (UserPersistentStorage.instance() == null) {
            UserPersistentStorage.init("demo", RuntimeEnvironment.getApplication());
        }
        UserPersistentStorage.instance().setShowFilledOrders(false);
        // The finally block turns filled orders back on, so the preference does not carry into
        // later tests even when an assertion fails.
        try {
            RecyclerView list = openOrders(new OrdersTradesIntentBuilder(OrdersTradesPageType.ORDERS)
                    .toIntent(RuntimeEnvironment.getApplication()), 1);
            assertEquals("Submitted", text(list, 0, R.id.order_status));
            assertEquals("SELL 2", text(list, 0, R.id.order_side_size));
            // Every row is checked, not just the first, to show no listed order is Filled.
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                assertFalse("Filled".equals(text(list, i, R.id.order_status)));
            }
        } finally {
            UserPersistentStorage.instance().setShowFilledOrders(true);
        }
    }
}
