/*
 * Opens a ChartActivity on a contract id while StandInOrders, started in setUp and stopped in
 * tearDown, serves the price history. After start the chart loads bars in the background, so each
 * test polls with waitUntil before asserting on chartUtils. The first test checks the bar count,
 * first open, last price and price range, then switches the period and checks the new count and
 * the saved state. The second uses an unknown id and checks that the chart keeps an error, no bars
 * and no last price.
 */
package zenralio.shared.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import orders.StandInOrders;
import zenralio.shared.activity.base.ChartActivity;

/**
 * The chart of a contract is drawn from the price history that the stand-in server
 * serves for the chosen period: from the data file's previous close to its last price.
 */
@RunWith(RobolectricTestRunner.class)
public class ChartHistoryTest {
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
    public void startedChartGetsTheServersHistoryAndFollowsThePeriod() throws Exception {
        ChartActivity chart = new ChartActivity(null, false, ChartView.Mode.contractDetails4, true);
        chart.init("265598", null);
        chart.start();
        // Bars arrive asynchronously, so the test waits until the list is non-empty before reading
        // it.
        waitUntil(() -> !chart.chartUtils().bars().isEmpty());

        List<ChartUtils.Bar> bars = chart.chartUtils().bars();
        // The server's data for the default period gives 78 bars, opening at 190.1, with a last
        // price of 192.35; the range must cover both prices.
        assertEquals(78, bars.size());
        assertEquals(190.1, bars.get(0).open, 1e-9);
        assertEquals(192.35, chart.chartUtils().lastPrice(), 1e-9);
        assertTrue(chart.chartUtils().minPrice() <= 190.1 && chart.chartUtils().maxPrice() >= 192.35);

        // Changing the period issues a new request; the wait ends once the "1M" history of 22 bars
        // has replaced the old one, and saveState keeps the period under "chart.period".
        chart.setPeriod("1M");
        waitUntil(() -> chart.chartUtils().bars().size() == 22);
        assertEquals(22, chart.chartUtils().bars().size());
        assertEquals("1M", chart.saveState().getString("chart.period"));
    }

    @Test
    public void unknownContractLeavesTheChartEmptyWithTheError() throws Exception {
        ChartActivity chart = new ChartActivity(null, false, ChartView.Mode.contractDetails4, true);
        chart.init("999999", null);
        chart.start();
        // For an unknown id the chart records an error instead of bars, and lastPrice is null.
        waitUntil(() -> chart.chartUtils().error() != null);

        assertNotNull(chart.chartUtils().error());
        assertTrue(chart.chartUtils().bars().isEmpty());
        assertNull(chart.chartUtils().lastPrice());
    }

    /**
     * Polls up to 1500 times with 20 ms pauses, about 30 seconds, idling the main looper each
     * round; on timeout it returns quietly and the following asserts report the failure.
     */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
