/*
 * Drives the order ticket end to end under Robolectric. Each test starts the server through
 * LoginTestSupport and opens the main screen as "demo". It picks a contract from a drawer menu
 * item, and open builds OrderEditActivity from the intent that pick returns. The test fills the
 * fields, slides the transmit slider and confirms, then reads what OrdersHandler stored for
 * "demo". The ticket field holds the one open ticket: open ends the previous ticket before
 * building the next, and tearDown ends the last one. The static helpers select, slideAndConfirm,
 * sentOrder and describe are also used by ExitStrategyActivityTest.
 */
package zenralio.activity.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.bridge.SessionManager;
import control.AppConfig;
import stubs.server.OrdersHandler;
import stubs.server.TradingServer;
import zenralio.activity.login.LoginTestSupport;
import zenralio.activity.main.RootContainerActivity;
import zenralio.app.R;
import zenralio.shared.ui.component.TwsSlider;

/**
 * The classic order ticket from the start: logged in, the drawer's Buy order picks AAPL in the search and
 * opens the ticket with the rules' first order type (Limit) and time in force; quantity 0 is refused with the
 * app's message; a limit buy of 3 at a typed price and, from Sell order, a market sell of 2 MSFT reach the server.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderEditActivityTest {
    /**
     * Controller of the ticket open now, or null before the first open; each controller is paused,
     * stopped and destroyed once, by open or tearDown.
     */
    private ActivityController<OrderEditActivity> ticket;

    @After
    public void tearDown() {
        if (ticket != null) {
            ticket.pause().stop().destroy();
        }
        // Ends the session so the next test logs in again.
        SessionManager.instance().logout();
    }

    @Test
    public void aLimitBuyAndAMarketSellFromTheDrawerReachTheServer() throws Exception {
        TradingServer server = LoginTestSupport.startServer();
        OrdersHandler orders = (OrdersHandler) server.handlers.get(OrdersHandler.TYPE_ORDER);
        RootContainerActivity main = OrderTaps.mainScreen("demo");

        // Buying AAPL opens the ticket with Limit and Day chosen, and its screen text starts with
        // the last price 192.35.
        OrderEditActivity buy = open(OrderTaps.pick(OrderTaps.openMenuItem(main, "BUY_ORDER_EXPANDABLE"), "AAPL"));
        // The screen text is also passed as the failure message, so a mismatch prints what the
        // ticket showed.
        assertTrue(OrderTaps.screen(buy), OrderTaps.screen(buy).startsWith("Buy|AAPL|192.35|"));
        assertEquals("Limit", ((Spinner) buy.findViewById(R.id.oe_order_type)).getSelectedItem());
        assertEquals("Day", ((Spinner) buy.findViewById(R.id.oe_tif)).getSelectedItem());
        ((EditText) buy.findViewById(R.id.QuantityEditor)).setText("0");
        // Quantity 0 gets past the confirmation but is refused; slideAndConfirm returns the
        // refusal dialog's texts, "Invalid quantity|OK|".
        assertEquals("Invalid quantity|OK|", slideAndConfirm(buy));
        // After the refusal the slider is back at 0, so the next slide starts from the beginning.
        assertEquals(0, ((TwsSlider) buy.findViewById(R.id.SliderTransmit)).getProgress());
        ((EditText) buy.findViewById(R.id.QuantityEditor)).setText("3");
        ((EditText) buy.findViewById(R.id.LmtPriceEditor)).setText("190.25");
        slideAndConfirm(buy);
        OrdersHandler.StoredOrder sent = sentOrder(orders, 1);
        // describe gives conid, side, quantity as a double, type, limit, tif and status: 3 at the
        // typed 190.25 becomes "265598 B 3.0 LMT 190.25 DAY Submitted".
        assertEquals("265598 B 3.0 LMT 190.25 DAY Submitted", describe(sent));
        assertEquals(AppConfig.instance().defaultAccount().getAccountId(), sent.account);
        // the ticket gives way to the post-trade screen before the next tap (started later, it would take the tap's place)
        assertTrue(LoginTestSupport.waitFor(buy::isFinishing));

        OrderEditActivity sell = open(OrderTaps.pick(OrderTaps.openMenuItem(main, "SELL_ORDER_EXPANDABLE"), "MSFT"));
        // Choosing Market hides the limit price entry, so the stored limit price is null and the
        // order comes back Filled.
        select(sell.findViewById(R.id.oe_order_type), "Market");
        assertEquals(View.GONE, sell.findViewById(R.id.LmtPriceEditorHolder).getVisibility());
        ((EditText) sell.findViewById(R.id.QuantityEditor)).setText("2");
        slideAndConfirm(sell);
        assertEquals("272093 S 2.0 MKT null DAY Filled", describe(sentOrder(orders, 2)));
        assertTrue(LoginTestSupport.waitFor(sell::isFinishing));

        // a stop limit sell takes its stop price in the stop price entry its type shows
        OrderEditActivity stop = open(OrderTaps.pick(OrderTaps.openMenuItem(main, "SELL_ORDER_EXPANDABLE"), "MSFT"));
        EditText stopPrice = stop.findViewById(R.id.StopPriceEditor);
        // The stop price entry stays hidden until a Stop Limit type is chosen.
        assertEquals(View.GONE, stopPrice.getVisibility());
        select(stop.findViewById(R.id.oe_order_type), "Stop Limit");
        assertEquals(View.VISIBLE, stopPrice.getVisibility());
        ((EditText) stop.findViewById(R.id.QuantityEditor)).setText("1");
        ((EditText) stop.findViewById(R.id.LmtPriceEditor)).setText("410.5");
        stopPrice.setText("411");
        slideAndConfirm(stop);
        OrdersHandler.StoredOrder stopSent = sentOrder(orders, 3);
        // describe leaves out the stop price, so it is appended: the typed "411" is stored as
        // 411.0.
        assertEquals("272093 S 1.0 STP LMT 410.5 DAY Submitted 411.0", describe(stopSent) + " " + stopSent.stopPrice);
    }

    /** The chart trader pane over the ticket's body is see-through while it is closed, so the fields show. */
    @Test
    public void theTicketsFieldsAreNotCoveredByTheChartPane() throws Exception {
        LoginTestSupport.startServer();
        OrderEditActivity buy = open(OrderTaps.pick(OrderTaps.openMenuItem(OrderTaps.mainScreen("demo"), "BUY_ORDER_EXPANDABLE"), "MSFT"));
        // Runs pending main-looper work so the ticket's views are shown before isShown is checked.
        shadowOf(Looper.getMainLooper()).idle();
        View pane = buy.findViewById(R.id.sliding_panel);
        assertTrue(buy.findViewById(R.id.QuantityEditor).isShown() && pane.isShown());
        // The closed pane's ColorDrawable background has alpha 0, so the fields under it show
        // through.
        assertEquals(0, ((android.graphics.drawable.ColorDrawable) pane.getBackground()).getAlpha());
        // the price panel's text reads on the bar behind it; the preview button shows an icon
        int bar = ((com.google.android.material.shape.MaterialShapeDrawable) buy.findViewById(R.id.appBarLayout).getBackground()).getFillColor().getDefaultColor();
        // The contrast ratio between the price text colour and the app bar's fill colour must be
        // above 3.
        assertTrue(androidx.core.graphics.ColorUtils.calculateContrast(((android.widget.TextView) buy.findViewById(R.id.price_panel_last)).getCurrentTextColor(), bar) > 3);
        assertTrue(((com.google.android.material.floatingactionbutton.FloatingActionButton) buy.findViewById(R.id.ButtonPreview)).getDrawable() != null);
    }

    /** The ticket's page answers the order's currency: its contract's, as the market data gives it. */
    @Test
    public void theTicketsCurrencyIsItsContracts() throws Exception {
        LoginTestSupport.startServer();
        OrderEditActivity buy = open(OrderTaps.pick(OrderTaps.openMenuItem(OrderTaps.mainScreen("demo"), "BUY_ORDER_EXPANDABLE"), "MSFT"));
        messages.AnnotationResult data = new messages.AnnotationResult("i");
        data.add(app.brarovia.FieldTags.CURRENCY.withValue("USD"));
        // Puts CURRENCY "USD" on the ticket fragment's own record; a new OrderEditProvider then
        // reads its currency from that record.
        buy.fragment().record().applyMarketData(data, new control.MktDataChangesSet());
        assertEquals("USD", new OrderEditProvider(buy.fragment()).getCurrencyCode());
    }

    /** A contract with a cost report (SPY) is previewed first: the slide shows the server's cost report, the next one sends it. */
    @Test
    public void aCostReportContractIsPreviewedBeforeItIsSent() throws Exception {
        TradingServer server = LoginTestSupport.startServer();
        OrdersHandler orders = (OrdersHandler) server.handlers.get(OrdersHandler.TYPE_ORDER);
        RootContainerActivity main = OrderTaps.mainScreen("demo");
        OrderEditActivity buy = open(OrderTaps.pick(OrderTaps.openMenuItem(main, "BUY_ORDER_EXPANDABLE"), "SPY"));
        ((EditText) buy.findViewById(R.id.QuantityEditor)).setText("3");
        ((EditText) buy.findViewById(R.id.LmtPriceEditor)).setText("512.5");
        TwsSlider slider = buy.findViewById(R.id.SliderTransmit);
        // For SPY the slider's content description is the preview label rather than the send
        // label.
        assertEquals(buy.getString(R.string.PREVIEW_ORDER), slider.getContentDescription().toString());
        // The first slide is done by hand, without slideAndConfirm's dialog checks; it previews
        // the order and shows the impact section.
        slider.setProgress(slider.getMax());
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
        assertTrue(LoginTestSupport.waitFor(() -> buy.findViewById(R.id.impact_section).getVisibility() == View.VISIBLE));
        // Order value 3 × 512.5 = 1537.50 USD, and nothing has been sent yet; the second slide,
        // through slideAndConfirm, sends it.
        assertEquals("1537.50 USD|", OrderTaps.texts(buy.findViewById(R.id.impact_order_value)));
        assertEquals(0, orders.ordersOf("demo").size());
        slideAndConfirm(buy);
        assertEquals("756733 B 3.0 LMT 512.5 DAY Submitted", describe(sentOrder(orders, 1)));
    }

    /** A stop limit sell reopened from the drawer's Orders shows its stop price, and its Modify sends it. */
    @Test
    public void aStopLimitReopenedFromTheOrdersListKeepsItsStopPrice() throws Exception {
        TradingServer server = LoginTestSupport.startServer();
        OrdersHandler orders = (OrdersHandler) server.handlers.get(OrdersHandler.TYPE_ORDER);
        RootContainerActivity main = OrderTaps.mainScreen("demo");
        OrderEditActivity stop = open(OrderTaps.pick(OrderTaps.openMenuItem(main, "SELL_ORDER_EXPANDABLE"), "MSFT"));
        select(stop.findViewById(R.id.oe_order_type), "Stop Limit");
        ((EditText) stop.findViewById(R.id.QuantityEditor)).setText("1");
        ((EditText) stop.findViewById(R.id.LmtPriceEditor)).setText("410.5");
        ((EditText) stop.findViewById(R.id.StopPriceEditor)).setText("411");
        slideAndConfirm(stop);
        OrdersHandler.StoredOrder sent = sentOrder(orders, 1);
        assertTrue(LoginTestSupport.waitFor(stop::isFinishing));

        androidx.recyclerview.widget.RecyclerView list = zenralio.activity.liveorders.LiveOrdersTest.openOrders(OrderTaps.openMenuItem(main, "ORDERS_TRADES"), 1);
        // Clears the app's started-activity queue so OrderTaps.next(main) returns the ticket that
        // the row tap starts.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        OrderEditActivity edit = open(OrderTaps.next(main));
        EditText stopPrice = edit.findViewById(R.id.StopPriceEditor);
        // Waits until the reopened ticket has loaded the stored stop price into its entry.
        assertTrue(LoginTestSupport.waitFor(() -> "411".equals(stopPrice.getText().toString())));
        ((EditText) edit.findViewById(R.id.QuantityEditor)).setText("2");
        slideAndConfirm(edit);
        // The handler updates the same StoredOrder in place, so the object fetched before the
        // modify now reads quantity 2 and status Modified.
        assertTrue(LoginTestSupport.waitFor(() -> OrdersHandler.MODIFIED.equals(sent.status)));
        assertEquals("272093 S 2.0 STP LMT 410.5 DAY Modified 411.0", describe(sent) + " " + sent.stopPrice);
    }

    /** After the server refuses a stop order with no stop price, OK, the price and a new slide send it. */
    @Test
    public void aRefusedStopOrderIsSentAgainOnceMended() throws Exception {
        TradingServer server = LoginTestSupport.startServer();
        OrdersHandler orders = (OrdersHandler) server.handlers.get(OrdersHandler.TYPE_ORDER);
        OrderEditActivity sell = open(OrderTaps.pick(OrderTaps.openMenuItem(OrderTaps.mainScreen("demo"), "SELL_ORDER_EXPANDABLE"), "MSFT"));
        // A Stop order with no stop price passes the ticket and is refused by the server with a
        // dialog message.
        select(sell.findViewById(R.id.oe_order_type), "Stop");
        ((EditText) sell.findViewById(R.id.QuantityEditor)).setText("1");
        slideAndConfirm(sell);
        assertTrue(LoginTestSupport.waitFor(() -> OrderTaps.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Stop price must be greater than zero")));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) sell.findViewById(R.id.StopPriceEditor)).setText("400");
        slideAndConfirm(sell);
        OrdersHandler.StoredOrder sent = sentOrder(orders, 1);
        // Only one order is stored, the mended one: limit null, stop 400.0.
        assertEquals("272093 S 1.0 STP null DAY Submitted 400.0", describe(sent) + " " + sent.stopPrice);
    }

    /**
     * Checks that the intent opens OrderEditActivity, ends any previous ticket and builds the new
     * one. It waits for the order rules so the spinners and fields are ready before the test uses
     * them.
     */
    private OrderEditActivity open(Intent intent) throws Exception {
        assertEquals(OrderEditActivity.class.getName(), intent.getComponent().getClassName());
        if (ticket != null) {
            ticket.pause().stop().destroy();
        }
        ticket = Robolectric.buildActivity(OrderEditActivity.class, intent).setup();
        assertTrue(LoginTestSupport.waitFor(ticket.get().fragment().dataHolder()::hasOrderRules));
        return ticket.get();
    }

    /**
     * Selects each item equal to name; if nothing matches, the selection is left as it was. Idling
     * afterwards lets the type's listener show or hide the price entries.
     */
    static void select(Spinner type, String name) {
        for (int i = 0; i < type.getCount(); i++) {
            if (name.equals(type.getItemAtPosition(i))) {
                type.setSelection(i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Slides the ticket's transmit slider and confirms the order; answers the texts of the dialog shown then. */
    static String slideAndConfirm(android.app.Activity ticket) {
        // setProgress alone does not fire onStopTrackingTouch, which normally comes only from a
        // touch, so the listener is called directly after moving the slider to its maximum.
        TwsSlider slider = ticket.findViewById(R.id.SliderTransmit);
        slider.setProgress(slider.getMax());
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog confirmation = (AlertDialog) ShadowDialog.getLatestDialog();
        // OrderTaps.texts ends each text with "|": the confirmation message, then Cancel and OK.
        assertEquals(ticket.getString(R.string.transmit_order_confirmation) + "|Cancel|OK|", OrderTaps.texts(confirmation.getWindow().getDecorView()));
        confirmation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After OK and idling, the latest dialog's texts are returned, for example a refusal
        // message.
        return OrderTaps.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /** The user's n-th order at the server (1: the first), once it is there. */
    static OrdersHandler.StoredOrder sentOrder(OrdersHandler orders, int n) throws Exception {
        // Waits until at least n orders are stored, then returns the one at index n - 1 in stored
        // order.
        assertTrue(LoginTestSupport.waitFor(() -> orders.ordersOf("demo").size() >= n));
        return orders.ordersOf("demo").get(n - 1);
    }

    static String describe(OrdersHandler.StoredOrder o) {
        // Keeps the text of conidEx before the first "@"; null prices print as "null".
        return o.conidEx.split("@")[0] + " " + o.side + " " + o.quantity + " " + o.type + " " + o.limitPrice + " " + o.tif + " " + o.status;
    }
}
