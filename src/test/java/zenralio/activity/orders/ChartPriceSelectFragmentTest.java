package zenralio.activity.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.bridge.SessionManager;
import app.contracts.select.ContractSelectedParcelable;
import app.contracts2.ConidEx;
import contract.ContractDetailsBuilder;
import control.FeatureFlags;
import zenralio.activity.login.LoginTestSupport;
import zenralio.app.R;
import zenralio.shared.activity.orders.BaseOrderEditFragment;
import zenralio.shared.activity.orders.OrderEntryDataHolder;
import zenralio.shared.chart.ChartView;
import zenralio.shared.persistent.PersistentFlags;

/**
 * J59: with the price chart on, the classic ticket (impact UI off) shows the contract's chart in its chart trader
 * pane with the order's limit price as a line; the user drags the line up and lets go, and the ticket's limit price
 * field shows the price where it was let go (on the rules' 0.01 increment).
 */
@RunWith(RobolectricTestRunner.class)
public class ChartPriceSelectFragmentTest {
    private ActivityController<OrderEditActivity> ticket;

    @Before
    public void setUp() {
        FeatureFlags.reset();
    }

    @After
    public void tearDown() {
        if (ticket != null) {
            ticket.pause().stop().destroy();
        }
        PersistentFlags.INSTANCE.setShowPriceChart(false);
        SessionManager.instance().logout();
        FeatureFlags.reset();
    }

    @Test
    public void aLimitLineDraggedOnTheChartSetsTheTicketsLimitPrice() throws Exception {
        LoginTestSupport.startServer();
        LoginTestSupport.logInAsDemo();
        PersistentFlags.INSTANCE.setShowPriceChart(true);

        ContractSelectedParcelable contract = new ContractSelectedParcelable(
                new ContractDetailsBuilder.ContractDetailsRequest(new ConidEx("265598", "SMART")).symbol("AAPL").secType("STK").build());
        Intent intent = BaseOrderEditFragment.getStartIntent(RuntimeEnvironment.getApplication(), null, 190.5, contract, 'B', null, null, null);
        ticket = Robolectric.buildActivity(OrderEditActivity.class, intent).setup();
        OrderEditActivity activity = ticket.get();
        OrderEntryDataHolder holder = activity.fragment().dataHolder();
        assertTrue(LoginTestSupport.waitFor(holder::hasOrderRules));

        ChartPriceSelectFragment pane = (ChartPriceSelectFragment) activity.getSupportFragmentManager().findFragmentById(R.id.chart_price_select_fragment);
        ChartView chart = (ChartView) ((ViewGroup) pane.getView()).getChildAt(0);
        assertTrue("no price history or limit line on the chart", LoginTestSupport.waitFor(() ->
                activity.findViewById(R.id.sliding_right).getVisibility() == View.VISIBLE && chart.getHeight() > 0
                        && !chart.model().bars().isEmpty() && chart.model().traderLines().size() == 1));
        assertEquals(190.5, chart.model().traderLines().get(0).price(), 0);

        float x = chart.getWidth() / 2f;
        float from = chart.priceToY(190.5);
        float to = from - chart.getHeight() / 10f;
        double min = chart.model().minPrice();
        double max = chart.model().maxPrice();
        double picked = min + (chart.priceToY(min) - to) / (chart.priceToY(min) - chart.priceToY(max)) * (max - min);
        String expected = BigDecimal.valueOf(picked).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();

        long down = SystemClock.uptimeMillis();
        chart.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, from, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, x, to, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, x, to, 0));

        EditText price = activity.findViewById(R.id.LmtPriceEditor);
        assertEquals(expected, price.getText().toString());
        assertTrue(picked > 190.5);
        assertEquals(Double.valueOf(expected), holder.limitPrice());
    }
}
