/*
 * Runs the classic trades list against the stub login server: it logs in, places two orders,
 * forces the legacy list through a shared preference, then reads row cells straight from the
 * list's adapter. A row tap yields an intent that the test builds into the details screen, and the
 * details fill in as the server answers, checked by polling with waitFor. The sort test saves a
 * pick, then pauses and resumes the activity to have it applied. setUp destroys a details
 * processor left by an earlier test, and tearDown resets user storage and logs out, so no session
 * or storage carries over between tests.
 */
package zenralio.activity.trades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zenralio.activity.login.LoginTestSupport.waitFor;

import android.content.Intent;
import android.widget.TextView;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.bridge.SessionManager;
import zenralio.activity.liveorders.LiveOrdersTest;
import zenralio.activity.liveorders.OrdersTradesActivity;
import zenralio.activity.login.LoginTestSupport;
import zenralio.app.R;
import zenralio.shared.orderstrades.OrdersTradesIntentBuilder;
import zenralio.shared.orderstrades.OrdersTradesPageType;

/** The trades tab lists the session's fills; a trade opens its details:
 * the execution as the server reports it, the status of its order, and its contract, which a tap
 * opens. */
@RunWith(RobolectricTestRunner.class)
public class TradesTest {

    @org.junit.Before
    public void setUp() {
        // a details screen of an earlier test left its processor under the screen's key
        zenralio.shared.activity.base.BaseSubscription old =
                zenralio.shared.activity.base.BaseSubscription.findByKey(app.bridge.SubscriptionManager.tradeDetailsKey);
        // findByKey gives null when no earlier test opened a details screen, so there is nothing
        // to destroy.
        if (old != null) {
            old.destroy();
        }
    }

    @After
    public void tearDown() {
        // A null user undoes the "demo" storage that the sort test sets up, before the logout ends
        // the session.
        zenralio.shared.persistent.UserPersistentStorage.init(null, RuntimeEnvironment.getApplication());
        SessionManager.instance().logout();
    }

    @Test
    public void tradesTabListsFillsAndATradeOpensItsDetails() throws Exception {
        // Starts the stub server and logs in; the two orders are a market buy of 7 and a limit
        // sell of 4 at 500.00, giving the fills the list shows.
        LoginTestSupport.startServer();
        LiveOrdersTest.login();
        LiveOrdersTest.order("265598@NASDAQ", "B", "7", "MKT", null);
        LiveOrdersTest.order("272093@NASDAQ", "S", "4", "LMT", "500.00");
        // the classic list (the enhanced one is UnlimitedTradesTest's)
        android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(zenralio.activity.liveorders.OrdersTradesFragment.FORCE_LEGACY_TRADES, true).commit();

        // setup() takes the activity through create, start and resume with the trades page intent.
        OrdersTradesActivity activity = Robolectric.buildActivity(OrdersTradesActivity.class,
                new OrdersTradesIntentBuilder(OrdersTradesPageType.TRADES).toIntent(RuntimeEnvironment.getApplication()))
                .setup().get();
        // rowCount gives 0 while the list or its adapter is missing, so waitFor keeps polling
        // until a first row arrives.
        assertTrue(waitFor(() -> rowCount(activity) >= 1));
        ListView list = activity.findViewById(R.id.trades_list);
        // the trades table's row: symbol, side (the table's action column), quantity, price, time
        List<String> newest = cells(list, 0);
        assertEquals("AAPL", newest.get(0));
        assertEquals(control.PositionEventType.BUY.getLongLabel(), newest.get(1));
        assertEquals("7", newest.get(2));
        assertEquals("192.4", newest.get(3));

        // Clicking a freshly built view of row 0 fires the list's item click; Robolectric records
        // the started intent rather than launching it.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent details = shadowOf(activity).getNextStartedActivity();
        // The started component may be a subclass of TradeDetailsActivity, so the class is loaded
        // by name and narrowed with asSubclass before it is built with the same intent.
        Class<? extends TradeDetailsActivity> screenClass =
                Class.forName(details.getComponent().getClassName()).asSubclass(TradeDetailsActivity.class);
        TradeDetailsActivity screen = Robolectric.buildActivity(screenClass, details).setup().get();
        assertEquals("AAPL", ((TextView) screen.findViewById(R.id.trade_details_symbol)).getText().toString());
        // Only the leading "E" of the exec id is checked.
        assertTrue(((TextView) screen.findViewById(R.id.trade_details_exec_id)).getText().toString().startsWith("E"));
        // the screen's processor asks the server for the execution and follows the order that made it
        assertTrue(waitFor(() -> "Filled".equals(((TextView) screen.findViewById(R.id.trade_details_order_status)).getText().toString())));
        assertEquals("192.4", ((TextView) screen.findViewById(R.id.trade_details_price)).getText().toString());
        assertEquals("7", ((TextView) screen.findViewById(R.id.trade_details_quantity)).getText().toString());
        assertEquals(control.PositionEventType.BUY.getLongLabel(),
                ((TextView) screen.findViewById(R.id.trade_details_side)).getText().toString());
        // the contract's record names the instrument; a tap on the symbol opens the contract screen
        assertTrue(waitFor(() -> "APPLE INC".equals(((TextView) screen.findViewById(R.id.trade_details_info)).getText().toString())));
        // Tapping the symbol finishes the details screen; the contract intent comes later, hence
        // the poll below.
        screen.findViewById(R.id.trade_details_symbol).performClick();
        assertTrue(screen.isFinishing());
        // A one-element array lets the lambda keep the intent it polled, since a lambda can
        // capture only effectively final locals.
        Intent[] contract = new Intent[1];
        assertTrue(waitFor(() -> (contract[0] = shadowOf(screen).getNextStartedActivity()) != null));
        assertEquals(zenralio.activity.contractdetails4.ContractDetailsActivity4.class.getName(), contract[0].getComponent().getClassName());
    }

    @Test
    public void aTappedLiquidationOpensItsExplanation() {
        // The details screen is built straight from an exec id and the liquidation extra, with no
        // server or login.
        TradeDetailsActivity screen = Robolectric.buildActivity(TradeDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TradeDetailsActivity.class)
                        .putExtra(TradeDetailsActivity.EXTRA_EXEC_ID, "E1").putExtra(TradeDetailsActivity.EXTRA_LIQUIDATION, true))
                .setup().get();
        android.view.View liquidation = screen.findViewById(R.id.trade_details_liquidation);
        // With the liquidation extra set to true, the liquidation view is visible.
        assertEquals(android.view.View.VISIBLE, liquidation.getVisibility());
        liquidation.performClick();
        // (Robolectric's showDialog asks only the one-argument onCreateDialog, so the dialog is built here)
        assertEquals(178, (int) shadowOf(screen).getLastShownDialogId());
        // The screen is asked for dialog 178 itself, with a null bundle, and must return an
        // explanation dialog.
        assertTrue(screen.onCreateDialog(178, null) instanceof dialogs.ExplanationDialogs);
    }

    @Test
    public void theClassicListKeepsTheSortTheUserPicked() throws Exception {
        // Both orders are market orders, and the wait below needs at least two rows.
        LoginTestSupport.startServer();
        LiveOrdersTest.login();
        LiveOrdersTest.order("265598@NASDAQ", "B", "7", "MKT", null);
        LiveOrdersTest.order("272093@NASDAQ", "S", "4", "MKT", null);
        // the user's storage, where the sort sheet keeps the user's pick
        zenralio.shared.persistent.UserPersistentStorage.init("demo", RuntimeEnvironment.getApplication());
        android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(zenralio.activity.liveorders.OrdersTradesFragment.FORCE_LEGACY_TRADES, true).commit();

        // The controller is kept so the activity can be paused and resumed after each saved pick;
        // the test relies on the resume to apply the new sort.
        org.robolectric.android.controller.ActivityController<OrdersTradesActivity> controller = Robolectric.buildActivity(
                OrdersTradesActivity.class, new OrdersTradesIntentBuilder(OrdersTradesPageType.TRADES)
                        .toIntent(RuntimeEnvironment.getApplication())).setup();
        OrdersTradesActivity activity = controller.get();
        assertTrue(waitFor(() -> rowCount(activity) >= 2));
        ListView list = activity.findViewById(R.id.trades_list);
        // the user picks A to Z (trades.TradesSortBottomSheetDialogFragment keeps it there) and comes back
        trades.TradeSortMethod.Companion.saveSelectedMethod(trades.TradeSortMethod.ALPHABETICAL_SYMBOL.getId());
        controller.pause().resume();
        // Column 0 holds symbols; MSFT must be present, and the list must equal a sorted copy of
        // itself, so it is in ascending order.
        List<String> symbols = column(list, 0);
        assertTrue(symbols.contains("MSFT"));
        List<String> sorted = new ArrayList<>(symbols);
        java.util.Collections.sort(sorted);
        assertEquals(sorted, symbols);

        // then sells first
        trades.TradeSortMethod.Companion.saveSelectedMethod(trades.TradeSortMethod.SELLS_AND_BUYS.getId());
        controller.pause().resume();
        // Column 1 holds sides; the last sell must come before the first buy, and because indexOf
        // gives -1 when there is no buy, a buy row is also required.
        List<String> sides = column(list, 1);
        assertEquals(control.PositionEventType.SELL.getLongLabel(), sides.get(0));
        assertTrue(sides.lastIndexOf(control.PositionEventType.SELL.getLongLabel())
                < sides.indexOf(control.PositionEventType.BUY.getLongLabel()));
    }

    /**
     * Collects one column over every row, building each row's cells afresh through cells.
     */
    private static List<String> column(ListView list, int column) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(cells(list, i).get(column));
        }
        return texts;
    }

    private static int rowCount(OrdersTradesActivity activity) {
        ListView list = activity.findViewById(R.id.trades_list);
        // Gives 0 instead of throwing while the list or its adapter is not set yet.
        return list != null && list.getAdapter() != null ? list.getAdapter().getCount() : 0;
    }

    /** The texts of the row's cells, in column order. */
    private static List<String> cells(ListView list, int position) {
        // A new row view is built from the adapter with no view to reuse, and the children of its
        // cell container are read in column order.
        ViewGroup cells = list.getAdapter().getView(position, null, list).findViewById(R.id.cell_container);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < cells.getChildCount(); i++) {
            View cell = cells.getChildAt(i);
            // A cell is either a TextView or a container holding action_text_field; a cell with
            // neither adds "", so column indexes stay aligned.
            TextView text = cell instanceof TextView ? (TextView) cell : cell.findViewById(R.id.action_text_field);
            texts.add(text != null ? text.getText().toString() : "");
        }
        return texts;
    }
}
