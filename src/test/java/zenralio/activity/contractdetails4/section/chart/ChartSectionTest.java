package zenralio.activity.contractdetails4.section.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.contracts2.ContractOpener;
import orders.StandInOrders;
import zenralio.activity.contractdetails4.ContractDetailsActivity4;
import zenralio.app.R;
import zenralio.chart.FullScreenChartActivity;
import zenralio.shared.activity.base.ActivityBaseHolder;
import zenralio.shared.chart.ChartView;

/**
 * The chart section of the contract details screen (J48) draws the price history the stand-in
 * server serves for the contract; a tap opens the full-screen chart (J47), which shows the same
 * history.
 */
@RunWith(RobolectricTestRunner.class)
public class ChartSectionTest {
    private StandInOrders standIn;

    @Before
    public void setUp() throws Exception {
        standIn = new StandInOrders();
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    @Test
    public void detailsChartShowsTheServersHistoryAndOpensFullScreen() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        new ContractOpener().showContract(new ActivityBaseHolder.MdRequestHourglassState(), host, "265598", null);
        waitUntil(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent next = shadowOf(host).getNextStartedActivity();
        ContractDetailsActivity4 details = Robolectric.buildActivity(ContractDetailsActivity4.class, next).setup().get();

        waitUntil(() -> chartView(details) != null && chartView(details).model().bars().size() == 78);
        ChartView chart = chartView(details);
        assertNotNull("no chart section", chart);
        assertEquals(78, chart.model().bars().size());
        assertEquals(192.35, chart.model().bars().get(77).close, 1e-9);

        chart.performClick();
        Intent full = shadowOf(details).getNextStartedActivity();
        assertNotNull("the chart opened no screen", full);
        assertEquals(FullScreenChartActivity.class.getName(), full.getComponent().getClassName());

        FullScreenChartActivity fullScreen = Robolectric.buildActivity(FullScreenChartActivity.class, full).setup().get();
        waitUntil(() -> fullScreen.findViewById(R.id.full_screen_chart) instanceof ChartView
                && ((ChartView) fullScreen.findViewById(R.id.full_screen_chart)).model().bars().size() == 78);
        View fullChart = fullScreen.findViewById(R.id.full_screen_chart);
        assertTrue(fullChart instanceof ChartView);
        assertEquals(78, ((ChartView) fullChart).model().bars().size());
    }

    private static ChartView chartView(FragmentActivity activity) {
        for (Fragment tab : activity.getSupportFragmentManager().getFragments()) {
            Fragment section = tab.getChildFragmentManager().findFragmentByTag("cd4_section_CHART");
            View root = section != null ? section.getView() : null;
            ViewGroup holder = root != null ? root.findViewById(R.id.chart_holder) : null;
            if (holder != null && holder.getChildCount() > 0 && holder.getChildAt(0) instanceof ChartView) {
                return (ChartView) holder.getChildAt(0);
            }
        }
        return null;
    }

    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
