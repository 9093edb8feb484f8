/*
 * Runs the option chain from the drawer through to a sent order. openChain logs a user in, finds
 * the drawer row tagged OPTIONS_EXPANDABLE, searches MSFT in the contract search and builds the
 * chain activity from the pick. trade presses Trade, builds the order ticket, types a limit price,
 * drags the transmit slider to its end, confirms the dialog, and waits for the server's order
 * handler to store one order of the demo user. Tests choose legs by clicking cells of rows built
 * straight from the list's adapter. Ticket controllers live in fields so tearDown can destroy
 * them; it also logs out and drops the stored chain state, which tests share.
 */
package zenralio.activity.combo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import android.app.AlertDialog;
import android.content.DialogInterface;
import org.robolectric.shadows.ShadowDialog;
import stubs.server.OrdersHandler;
import stubs.server.TradingServer;
import zenralio.activity.orders.OrderEditActivity;
import zenralio.shared.ui.component.TwsSlider;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.bridge.SessionManager;
import zenralio.activity.login.LoginTestSupport;
import zenralio.activity.main.RootContainerActivity;
import zenralio.activity.navmenu.NavMenuDrawerAdapter;
import zenralio.activity.navmenu.SectionRow;
import zenralio.activity.selectcontract.QueryContractActivity;
import zenralio.app.R;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.activity.combo.ComboState;

/** The drawer's "Options" opens the contract search; the picked stock opens its option chain, whose Trade
 * button hands the chosen leg (the 420 put, sold), or several legs as one combination, to the order ticket, titled by
 * the option or the combination, which sends it to the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OptionChainFromMenuTest {

    /**
     * Set by trade so that tearDown can take the ticket to destroy; it stays null in tests that
     * never open a ticket.
     */
    private org.robolectric.android.controller.ActivityController<OrderEditActivity> ticket;
    private org.robolectric.android.controller.ActivityController<zenralio.impact.orders.ImpactOrderEditActivity> impactTicket;

    @After
    public void tearDown() {
        // Each open ticket goes through pause, stop and destroy, in Android's order, before the
        // session is logged out.
        if (ticket != null) {
            ticket.pause().stop().destroy();
        }
        if (impactTicket != null) {
            impactTicket.pause().stop().destroy();
        }
        SessionManager.instance().logout();
        // The chain keeps its state under OPTION_CHAIN_KEY; dropping it stops the next test from
        // reopening on this test's underlying.
        BaseSubscription.dropFromStore(ComboState.OPTION_CHAIN_KEY);
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)  // (texts measured as drawn)
    public void aPickInTheSearchOpensItsChain() throws Exception {
        final OptionChainActivity chain = openChain("demo");
        // a tap on the bid of the 420 put sells it; Trade opens the ticket with the option the server names
        final ListView rows = chain.findViewById(R.id.option_chain_list);
        // at 320 dp Trade and Update quotes show whole (one line each), a row's last price and strike one line each
        final TextView tradeButton = chain.findViewById(R.id.option_chain_trade), update = chain.findViewById(R.id.option_chain_update_quotes);
        // getChildAt(0) is the first row the ListView itself laid out, unlike the fresh adapter
        // views used below; its cells 3 and 4 are the call's last price and the strike.
        final ViewGroup top = (ViewGroup) rows.getChildAt(0);
        assertEquals("1 1 1 1", tradeButton.getLineCount() + " " + update.getLineCount() + " " + lines(top.getChildAt(3)) + " " + lines(top.getChildAt(4)));
        // Adapter position 4 is the 420 strike in this chain; cell 4 holds the strike and cell 6
        // the put's bid.
        final ViewGroup strike = (ViewGroup) rows.getAdapter().getView(4, null, rows);
        assertEquals("420.00", ((TextView) strike.getChildAt(4).findViewById(R.id.option_chain_cell_text)).getText().toString());
        strike.getChildAt(6).performClick();
        // The ticket's title must end with 420 PUT, and 5.75 is typed as the limit.
        final OrdersHandler.StoredOrder sent = trade(chain, "5.75", "420 PUT");
        // The order is a sale (S) of one contract; only the id part of conidEx before the '@' is
        // compared.
        assertEquals("27209309 S 1.0 5.75", sent.conidEx.split("@")[0] + " " + sent.side + " " + sent.quantity + " " + sent.limitPrice);
    }

    /** Two chosen legs (the 420 call bought at its ask, the 425 call sold at its bid) go as one combination order. */
    @Test
    public void twoLegsAreOneComboOrder() throws Exception {
        final OptionChainActivity chain = openChain("demo");
        // Below, cell 1 of adapter row 4 is the 420 call's ask (a buy) and cell 2 of row 5 is the
        // 425 call's bid (a sale).
        final ListView rows = chain.findViewById(R.id.option_chain_list);
        ((ViewGroup) rows.getAdapter().getView(4, null, rows)).getChildAt(1).performClick();
        ((ViewGroup) rows.getAdapter().getView(5, null, rows)).getChildAt(2).performClick();
        // the bought (420) and the sold (425) strike read on their light highlights
        for (int position = 4; position <= 5; position++) {
            final View strike = ((ViewGroup) rows.getAdapter().getView(position, null, rows)).getChildAt(4);
            // Each highlighted strike needs a contrast ratio of at least 4.5 between its text
            // color and its cell's background; the cast expects that background to be a
            // ColorDrawable.
            assertTrue(androidx.core.graphics.ColorUtils.calculateContrast(((TextView) strike.findViewById(R.id.option_chain_cell_text)).getCurrentTextColor(),
                    ((android.graphics.drawable.ColorDrawable) strike.getBackground()).getColor()) >= 4.5);
        }
        // With two legs, the ticket's title ends with the underlying's combination, and 4.00 is
        // typed as the combination's limit.
        final OrdersHandler.StoredOrder sent = trade(chain, "4.00", "MSFT combination");
        String legs = "";
        for (String leg : sent.legs) {
            // Each leg string is a contract id, a slash, then a ratio; the id is looked up in the
            // server's data for its right and strike, so the bought call prints as C420x1.
            final com.google.gson.JsonObject option = TradingServer.running.data.contract(Long.parseLong(leg.split("/")[0]));
            legs += " " + option.get("right").getAsString() + option.get("strike").getAsInt() + "x" + leg.split("/")[1];
        }
        // The combination goes as one buy of quantity 1 at 4.0, with the sold leg carried as ratio
        // -1.
        assertEquals("B 1.0 4.0 C420x1 C425x-1", sent.side + " " + sent.quantity + " " + sent.limitPrice + legs);
        // Here ticket is the field that trade set.
        assertEquals(2, ((ViewGroup) ticket.get().findViewById(R.id.legs_description)).getChildCount());  // the ticket lists the legs
    }

    /** The impact user's ticket of two chosen legs shows its legs list with both legs, each named. */
    @Test
    public void theImpactTicketListsBothLegs() throws Exception {
        // The impact user's Trade starts ImpactOrderEditActivity rather than OrderEditActivity, so
        // this test builds that ticket itself instead of calling trade.
        final OptionChainActivity chain = openChain("impact");
        final ListView rows = chain.findViewById(R.id.option_chain_list);
        ((ViewGroup) rows.getAdapter().getView(4, null, rows)).getChildAt(1).performClick();
        ((ViewGroup) rows.getAdapter().getView(5, null, rows)).getChildAt(2).performClick();
        chain.findViewById(R.id.option_chain_trade).performClick();
        final Intent[] started = new Intent[1];
        // Trade starts the ticket asynchronously, so the started intent is polled; the array
        // carries it out of the lambda.
        assertTrue(LoginTestSupport.waitFor(() -> (started[0] = shadowOf(chain).getNextStartedActivity()) != null));
        assertEquals(zenralio.impact.orders.ImpactOrderEditActivity.class.getName(), started[0].getComponent().getClassName());
        impactTicket = Robolectric.buildActivity(zenralio.impact.orders.ImpactOrderEditActivity.class, started[0]).setup();
        // Waiting for the order rules means the ticket's data holder has loaded before its legs
        // view is read.
        assertTrue(LoginTestSupport.waitFor(impactTicket.get().fragment().dataHolder()::hasOrderRules));
        final ViewGroup legs = impactTicket.get().findViewById(R.id.legs_view);
        assertTrue(LoginTestSupport.waitFor(() -> legs != null && legs.isShown() && legs.getChildCount() == 2));
        // the bought 420 call, the sold 425 call, each named once its leg's data arrived
        LoginTestSupport.waitFor(() -> legName(legs, 0).endsWith(" CALL") && legName(legs, 1).endsWith(" CALL"));
        // The wait above is not asserted, so a name that never arrives fails at this equality
        // instead; each name joins the side label, the count, the symbol, the expiry, the strike
        // and the right.
        assertEquals(control.PositionEventType.BUY.label + " 1 MSFT 20270115 420 CALL|" + control.PositionEventType.SELL.label + " 1 MSFT 20270115 425 CALL",
                legName(legs, 0) + "|" + legName(legs, 1));
    }

    /**
     * Counts the lines that the cell's main text wraps to, which relies on the text being
     * measured.
     */
    private static int lines(View cell) {
        return ((TextView) cell.findViewById(R.id.option_chain_cell_text)).getLineCount();
    }

    private static String legName(ViewGroup legs, int row) {
        return ((TextView) legs.getChildAt(row).findViewById(R.id.legName)).getText().toString();
    }

    /** Logs the user in, opens the drawer's Options, searches MSFT and picks it: its option chain. */
    private static OptionChainActivity openChain(String user) throws Exception {
        // Dropping the stored state first makes the chain open on the picked underlying rather
        // than on one stored earlier.
        BaseSubscription.dropFromStore(ComboState.OPTION_CHAIN_KEY);
        LoginTestSupport.startServer();
        final RootContainerActivity main = Robolectric.buildActivity(RootContainerActivity.class, LoginTestSupport.logInAs(user)).setup().get();
        Intent next = null;
        // The drawer's rows come from the adapter's loader, and the options row is started through
        // the bottom navigation menu; idling the looper lets that start happen before it is read.
        for (SectionRow row : NavMenuDrawerAdapter.loadItems(main)) {
            if ("OPTIONS_EXPANDABLE".equals(row.getTag())) {
                main.getBottomNavigationMenu().startActivity(row);
                shadowOf(Looper.getMainLooper()).idle();
                next = shadowOf(main).getNextStartedActivity();
            }
        }
        // If no row had the tag, next stays null and this line throws.
        assertEquals(QueryContractActivity.class.getName(), next.getComponent().getClassName());
        final QueryContractActivity search = Robolectric.buildActivity(QueryContractActivity.class, next).setup().get();
        search.editor().setText("MSFT");
        search.executeSearch();
        final RecyclerView list = search.findViewById(R.id.query_contract_list);
        assertTrue(LoginTestSupport.waitFor(() -> list.getAdapter().getItemCount() > 0));
        // The RecyclerView is measured and laid out by hand so its rows exist as child views for
        // find to search; 1000 by 2000 pixels leaves room for the results.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        View row = find(list, "MSFT");
        // The matched TextView has no click listener of its own, so the loop climbs to the nearest
        // ancestor that has one, the result's row.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        final Intent[] started = new Intent[1];
        assertTrue(LoginTestSupport.waitFor(() -> {  // (past the notification permission's request)
            // An intent without a component does not count, so the wait holds out for the chain's
            // own start.
            started[0] = shadowOf(search).getNextStartedActivity();
            return started[0] != null && started[0].getComponent() != null;
        }));
        assertEquals(OptionChainActivity.class.getName(), started[0].getComponent().getClassName());
        final OptionChainActivity chain = Robolectric.buildActivity(OptionChainActivity.class, started[0]).setup().get();
        // Seven rows is the number of strikes this server's chain returns for the pick.
        assertTrue(LoginTestSupport.waitFor(() -> chain.getCurrentAdapter().getRows().size() == 7));
        assertEquals("MSFT", ((TextView) chain.findViewById(R.id.header_symbol)).getText().toString());
        return chain;
    }

    /** Trade opens the ticket of the chosen legs, titled by the contract; the limit price typed, the slider sends the order. */
    private OrdersHandler.StoredOrder trade(OptionChainActivity chain, String limitPrice, String title) throws Exception {
        // Trade's start is polled, then the ticket is built from it and kept in the field for
        // tearDown; the local named ticket below shadows that field.
        chain.findViewById(R.id.option_chain_trade).performClick();
        final Intent[] started = new Intent[1];
        assertTrue(LoginTestSupport.waitFor(() -> {
            started[0] = shadowOf(chain).getNextStartedActivity();
            return started[0] != null;
        }));
        ticket = Robolectric.buildActivity(OrderEditActivity.class, started[0]).setup();
        final OrderEditActivity ticket = this.ticket.get();
        assertTrue(LoginTestSupport.waitFor(ticket.fragment().dataHolder()::hasOrderRules));
        // The title text is the second child of the toolbar's title view and can change once the
        // contract's data arrives, hence the wait for its ending.
        final TextView titleView = (TextView) ((ViewGroup) ticket.getTwsToolbar().getTitleView()).getChildAt(1);
        assertTrue(titleView.getText().toString(), LoginTestSupport.waitFor(() -> titleView.getText().toString().endsWith(title)));
        // Idling runs pending main-thread work before the limit price is typed.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) ticket.findViewById(R.id.LmtPriceEditor)).setText(limitPrice);
        // The quantity is left at its default of one contract.
        assertEquals("1", ((EditText) ticket.findViewById(R.id.QuantityEditor)).getText().toString());
        final TwsSlider slider = ticket.findViewById(R.id.SliderTransmit);
        // Setting the slider to its maximum and calling its stop-tracking callback by hand acts as
        // the transmitting swipe; a confirmation dialog then opens, and its positive button is
        // pressed.
        slider.setProgress(slider.getMax());
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final OrdersHandler orders = (OrdersHandler) TradingServer.running.handlers.get(OrdersHandler.TYPE_ORDER);
        // The server keeps orders per user; this helper reads the demo user's orders and expects
        // exactly one.
        assertTrue(LoginTestSupport.waitFor(() -> orders.ordersOf("demo").size() == 1));
        return orders.ordersOf("demo").get(0);
    }

    /** A pick whose options' ids are past the int range of underlying x 100 (TSLA) opens its chain too. */
    @Test
    public void aTeslaPickOpensItsChain() throws Exception {
        // Follows openChain's path inline for TSLA with the demo user, because the search screen
        // has to be destroyed before the chain is built.
        BaseSubscription.dropFromStore(ComboState.OPTION_CHAIN_KEY);
        LoginTestSupport.startServer();
        final RootContainerActivity main = Robolectric.buildActivity(RootContainerActivity.class, LoginTestSupport.logInAsDemo()).setup().get();
        for (SectionRow row : NavMenuDrawerAdapter.loadItems(main)) {
            if ("OPTIONS_EXPANDABLE".equals(row.getTag())) {
                main.getBottomNavigationMenu().startActivity(row);
            }
        }
        // Here the looper is idled once after the loop, and the next started activity is taken as
        // the search.
        shadowOf(Looper.getMainLooper()).idle();
        final org.robolectric.android.controller.ActivityController<QueryContractActivity> searchScreen =
                Robolectric.buildActivity(QueryContractActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        final QueryContractActivity search = searchScreen.get();
        search.editor().setText("TSLA");
        search.executeSearch();
        final RecyclerView list = search.findViewById(R.id.query_contract_list);
        assertTrue(LoginTestSupport.waitFor(() -> list.getAdapter().getItemCount() > 0));
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        View row = find(list, "TSLA");
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        final Intent[] started = new Intent[1];
        assertTrue(LoginTestSupport.waitFor(() -> (started[0] = shadowOf(search).getNextStartedActivity()) != null && started[0].getComponent() != null));
        searchScreen.pause().stop().destroy();  // (its pick is not the next search's)
        final OptionChainActivity chain = Robolectric.buildActivity(OptionChainActivity.class, started[0]).setup().get();
        assertTrue(LoginTestSupport.waitFor(() -> chain.getCurrentAdapter().getRows().size() == 7));
        final ListView rows = chain.findViewById(R.id.option_chain_list);
        // Adapter row 3 of the TSLA chain holds the 250 strike, which shows the chain loaded
        // despite the large option ids.
        final ViewGroup strike = (ViewGroup) rows.getAdapter().getView(3, null, rows);
        assertEquals("250.00", ((TextView) strike.getChildAt(4).findViewById(R.id.option_chain_cell_text)).getText().toString());
    }

    /**
     * Searches the view tree depth first for the first TextView whose text equals the given
     * string, and returns null when none matches.
     */
    static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                final View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
