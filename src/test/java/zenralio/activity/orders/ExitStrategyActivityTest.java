package zenralio.activity.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import app.bridge.SessionManager;
import stubs.server.OrdersHandler;
import stubs.server.TradingServer;
import zenralio.activity.contractdetails4.ContractDetailsActivity4;
import zenralio.activity.login.LoginTestSupport;
import zenralio.activity.main.RootContainerActivity;
import zenralio.app.R;

/**
 * Exit strategy from the start: the portfolio page's held stock (the demo data's 50 AAPL) opens its
 * details, whose position section shows Exchange position and Exit strategy, which opens the screen with the held position's side; it
 * prices the profit taker and the stop loss one price increment beyond the last price (the stand-in's
 * rules); OK reopens the details as the order ticket with those prices, and its order reaches the
 * stand-in with the two brackets attached on the closing side (sell): the profit taker a limit, the
 * stop loss a stop. Reopened from the drawer's Orders, the parent lists the two; the other held stock's
 * exit strategy is priced from that stock.
 */
@RunWith(RobolectricTestRunner.class)
public class ExitStrategyActivityTest {
    private final List<ActivityController<?>> m_screens = new ArrayList<>();

    private TradingServer m_server;

    @Before
    public void setUp() throws Exception {
        m_server = LoginTestSupport.startServer();
    }

    @After
    public void tearDown() {
        ((OrdersHandler) m_server.handlers.get(OrdersHandler.TYPE_ORDER)).orders.clear();
        for (ActivityController<?> screen : m_screens) {
            screen.get().finish();
            screen.pause().stop().destroy();
        }
        // the screen's subscription registers itself with the manager (which would resubscribe it on a reconnect)
        app.bridge.SubscriptionManager.subscriptions.remove(app.bridge.SubscriptionManager.exitStrategyKey);
        SessionManager.instance().logout();
    }

    @Test
    public void aPositionsBracketsAreSentWithTheTicketsOrderOnTheClosingSide() throws Exception {
        OrdersHandler orders = (OrdersHandler) m_server.handlers.get(OrdersHandler.TYPE_ORDER);
        RootContainerActivity main = OrderTaps.mainScreen("demo");
        // the main screen's portfolio tab
        RootContainerActivity portfolio = show(RootContainerActivity.class,
                tabs.Tabs.loadTabs(org.robolectric.RuntimeEnvironment.getApplication(), false).get(tabs.Tabs.PORTFOLIO).intent());
        ContractDetailsActivity4 details = exitStrategy(portfolio, "AAPL|");
        assertTrue(button(details, details.getString(R.string.EXCHANGE_POSITION)) != null);
        ShadowActivity.IntentForResult started = shadowOf(details).getNextStartedActivityForResult();
        ExitStrategyActivity screen = show(ExitStrategyActivity.class, started.intent);
        EditText profitTaker = screen.findViewById(R.id.exit_strategy_profit_taker);
        EditText stopLoss = screen.findViewById(R.id.exit_strategy_stop_loss);
        // a long position (last 192.35): the profit taker above it, the stop loss below
        assertTrue(LoginTestSupport.waitFor(() -> stopLoss.getText().length() > 0));
        assertEquals(profitTaker.getText() + " " + stopLoss.getText(), "192.36 192.34");
        stopLoss.setText("190.5");
        screen.findViewById(R.id.exit_strategy_ok).performClick();
        assertTrue(screen.isFinishing());
        shadowOf(details).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());

        assertTrue(details.isFinishing());
        Intent ticketIntent = OrderTaps.next(details);
        assertEquals(OrderEditActivity.class.getName(), ticketIntent.getComponent().getClassName());
        OrderEditActivity ticket = show(OrderEditActivity.class, ticketIntent);
        assertTrue(LoginTestSupport.waitFor(ticket.fragment().dataHolder()::hasOrderRules));
        // the ticket's title names the contract (its record's symbol)
        assertTrue(LoginTestSupport.waitFor(() -> "Buy|AAPL|".equals(OrderTaps.texts(ticket.getTwsToolbar().getTitleView()))));
        ((EditText) ticket.findViewById(R.id.QuantityEditor)).setText("2");
        ((EditText) ticket.findViewById(R.id.LmtPriceEditor)).setText("192.3");
        OrderEditActivityTest.slideAndConfirm(ticket);
        OrdersHandler.StoredOrder parent = OrderEditActivityTest.sentOrder(orders, 1);
        assertEquals("265598 B 2.0 LMT 192.3 DAY Submitted", OrderEditActivityTest.describe(parent));
        OrdersHandler.StoredOrder profit = OrderEditActivityTest.sentOrder(orders, 2);
        OrdersHandler.StoredOrder loss = OrderEditActivityTest.sentOrder(orders, 3);
        assertEquals("265598 S 2.0 LMT 192.36 DAY Submitted", OrderEditActivityTest.describe(profit));
        assertEquals("265598 S 2.0 STP null DAY Submitted 190.5", OrderEditActivityTest.describe(loss) + " " + loss.stopPrice);
        assertEquals(Long.valueOf(parent.id), profit.parentId);
        assertEquals(Long.valueOf(parent.id), loss.parentId);
        assertTrue(LoginTestSupport.waitFor(ticket::isFinishing));

        // the parent, reopened from the drawer's Orders, lists its two child orders
        zenralio.activity.liveorders.OrdersTradesActivity list = show(zenralio.activity.liveorders.OrdersTradesActivity.class,
                OrderTaps.openMenuItem(main, "ORDERS_TRADES"));
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        waitForRow(list, R.id.live_orders_list, "BUY 2|").performClick();
        OrderEditActivity reopened = show(OrderEditActivity.class, OrderTaps.next(main));
        android.widget.ListView children = reopened.findViewById(R.id.live_orders_list);
        assertTrue(LoginTestSupport.waitFor(() -> children.getAdapter() != null && children.getAdapter().getCount() == 2));
        children.measure(0, 0);
        children.layout(0, 0, 1000, 2000);
        assertEquals("S 2 STP Submitted|S 2 LMT 192.36 Submitted|", OrderTaps.texts(children));

        // the exit strategy of the other held stock (20 MSFT, last 415.2) is priced from MSFT, not AAPL
        ContractDetailsActivity4 msft = exitStrategy(portfolio, "MSFT|");
        ExitStrategyActivity second = show(ExitStrategyActivity.class, shadowOf(msft).getNextStartedActivityForResult().intent);
        EditText secondLoss = second.findViewById(R.id.exit_strategy_stop_loss);
        assertTrue(LoginTestSupport.waitFor(() -> secondLoss.getText().length() > 0));
        assertEquals("415.21 415.19", ((EditText) second.findViewById(R.id.exit_strategy_profit_taker)).getText() + " " + secondLoss.getText());
    }

    /** Taps the held stock's portfolio row, then its details' Exit strategy button; answers the details. */
    private ContractDetailsActivity4 exitStrategy(RootContainerActivity portfolio, String rowText) throws Exception {
        View row = waitForRow(portfolio, R.id.portfolio_positions, rowText);
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        row.performClick();
        Intent[] next = new Intent[1];
        assertTrue(LoginTestSupport.waitFor(() -> (next[0] = OrderTaps.next(portfolio)) != null));
        ContractDetailsActivity4 details = show(ContractDetailsActivity4.class, next[0]);
        Button[] exit = new Button[1];
        assertTrue(LoginTestSupport.waitFor(() -> (exit[0] = button(details, details.getString(R.string.EXIT_STRATEGY))) != null && exit[0].isEnabled()));
        exit[0].performClick();
        return details;
    }

    private <A extends Activity> A show(Class<A> type, Intent intent) {
        ActivityController<A> screen = Robolectric.buildActivity(type, intent).setup();
        m_screens.add(screen);
        return screen.get();
    }

    /** The row of the screen's list that shows the text, once it shows. */
    private static View waitForRow(Activity screen, int listId, String rowText) throws Exception {
        View[] row = new View[1];
        assertTrue(LoginTestSupport.waitFor(() -> {
            RecyclerView list = screen.findViewById(listId);
            if (list == null) {
                return false;
            }
            list.measure(0, 0);
            list.layout(0, 0, 1000, 2000);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (OrderTaps.texts(list.getChildAt(i)).contains(rowText)) {
                    row[0] = list.getChildAt(i);
                }
            }
            return row[0] != null;
        }));
        return row[0];
    }

    /** The button with the label in one of the details' sections (their button rows laid out), or null. */
    private static Button button(ContractDetailsActivity4 details, String label) {
        for (Fragment tab : details.getSupportFragmentManager().getFragments()) {
            for (Fragment section : tab.getChildFragmentManager().getFragments()) {
                View holder = section.getView() == null ? null : section.getView().findViewById(R.id.button_holder);
                if (holder != null) {
                    holder.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
                    holder.layout(0, 0, 4000, holder.getMeasuredHeight());
                    Button b = find(holder, label);
                    if (b != null) {
                        return b;
                    }
                }
            }
        }
        return null;
    }

    private static Button find(View root, String label) {
        if (root instanceof Button && label.equals(((Button) root).getText().toString())) {
            return (Button) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            Button b = find(((ViewGroup) root).getChildAt(i), label);
            if (b != null) {
                return b;
            }
        }
        return null;
    }
}
