package zenralio.activity.trades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zenralio.activity.login.LoginTestSupport.waitFor;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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

/** The trades tab lists the session's fills (J65); a trade opens its details (J66):
 * the execution as the server reports it, the status of its order, and its contract, which a tap
 * opens. */
@RunWith(RobolectricTestRunner.class)
public class TradesTest {

    @org.junit.Before
    public void setUp() {
        // a details screen of an earlier test left its processor under the screen's key
        zenralio.shared.activity.base.BaseSubscription old =
                zenralio.shared.activity.base.BaseSubscription.findByKey(app.bridge.SubscriptionManager.tradeDetailsKey);
        if (old != null) {
            old.destroy();
        }
    }

    @After
    public void tearDown() {
        SessionManager.instance().logout();
    }

    @Test
    public void tradesTabListsFillsAndATradeOpensItsDetails() throws Exception {
        LoginTestSupport.startServer();
        LiveOrdersTest.login();
        LiveOrdersTest.order("265598@NASDAQ", "B", "7", "MKT", null);
        LiveOrdersTest.order("272093@NASDAQ", "S", "4", "LMT", "500.00");
        // the classic list (the enhanced one is UnlimitedTradesTest's)
        android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(zenralio.activity.liveorders.OrdersTradesFragment.FORCE_LEGACY_TRADES, true).commit();

        OrdersTradesActivity activity = Robolectric.buildActivity(OrdersTradesActivity.class,
                new OrdersTradesIntentBuilder(OrdersTradesPageType.TRADES).toIntent(RuntimeEnvironment.getApplication()))
                .setup().get();
        assertTrue(waitFor(() -> {
            RecyclerView list = activity.findViewById(R.id.trades_list);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() >= 1;
        }));
        RecyclerView list = activity.findViewById(R.id.trades_list);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        android.view.View newest = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("AAPL", ((TextView) newest.findViewById(R.id.trade_symbol)).getText().toString());
        assertEquals("7", ((TextView) newest.findViewById(R.id.trade_quantity)).getText().toString());
        assertEquals("192.4", ((TextView) newest.findViewById(R.id.trade_price)).getText().toString());
        // the side, through the trades table's action column
        String side = ((TextView) newest.findViewById(R.id.trade_side)).getText().toString();
        assertTrue(side.length() > 0);
        assertEquals(control.PositionEventType.BUY.getLongLabel(), side);

        newest.performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        Class<? extends TradeDetailsActivity> screenClass =
                Class.forName(details.getComponent().getClassName()).asSubclass(TradeDetailsActivity.class);
        TradeDetailsActivity screen = Robolectric.buildActivity(screenClass, details).setup().get();
        assertEquals("AAPL", ((TextView) screen.findViewById(R.id.trade_details_symbol)).getText().toString());
        assertTrue(((TextView) screen.findViewById(R.id.trade_details_exec_id)).getText().toString().startsWith("E"));
        // the screen's processor asks the server for the execution and follows the order that made it
        assertTrue(waitFor(() -> "Filled".equals(((TextView) screen.findViewById(R.id.trade_details_order_status)).getText().toString())));
        assertEquals("192.4", ((TextView) screen.findViewById(R.id.trade_details_price)).getText().toString());
        assertEquals("7", ((TextView) screen.findViewById(R.id.trade_details_quantity)).getText().toString());
        assertEquals(control.PositionEventType.BUY.getLongLabel(),
                ((TextView) screen.findViewById(R.id.trade_details_side)).getText().toString());
        // the contract's record names the instrument; a tap on the symbol opens the contract screen
        assertTrue(waitFor(() -> "APPLE INC".equals(((TextView) screen.findViewById(R.id.trade_details_info)).getText().toString())));
        screen.findViewById(R.id.trade_details_symbol).performClick();
        assertTrue(screen.isFinishing());
        Intent[] contract = new Intent[1];
        assertTrue(waitFor(() -> (contract[0] = shadowOf(screen).getNextStartedActivity()) != null));
        assertEquals(zenralio.activity.contractdetails4.ContractDetailsActivity4.class.getName(), contract[0].getComponent().getClassName());
    }

    @Test
    public void aTappedLiquidationOpensItsExplanation() {
        TradeDetailsActivity screen = Robolectric.buildActivity(TradeDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TradeDetailsActivity.class)
                        .putExtra(TradeDetailsActivity.EXTRA_EXEC_ID, "E1").putExtra(TradeDetailsActivity.EXTRA_LIQUIDATION, true))
                .setup().get();
        android.view.View liquidation = screen.findViewById(R.id.trade_details_liquidation);
        assertEquals(android.view.View.VISIBLE, liquidation.getVisibility());
        liquidation.performClick();
        // (Robolectric's showDialog asks only the one-argument onCreateDialog, so the dialog is built here)
        assertEquals(178, (int) shadowOf(screen).getLastShownDialogId());
        assertTrue(screen.onCreateDialog(178, null) instanceof dialogs.ExplanationDialogs);
    }
}
