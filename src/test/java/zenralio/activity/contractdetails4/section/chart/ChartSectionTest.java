package zenralio.activity.contractdetails4.section.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import app.bridge.SessionManager;
import zenralio.activity.contractdetails4.ContractDetailsActivity4;
import zenralio.activity.login.LoginTestSupport;
import zenralio.activity.main.RootContainerActivity;
import zenralio.activity.quotes.QuotesFragment;
import zenralio.activity.quotes.QuotesFragmentTest;
import zenralio.app.R;
import zenralio.chart.FullScreenChartActivity;
import zenralio.shared.chart.ChartView;

/**
 * The chart section of the contract details screen draws the price history the stand-in
 * server serves for the contract; a tap opens the full-screen chart, which shows the same
 * history. A second contract's full-screen chart, opened while the first one's is still in the
 * back stack, shows its own bars.
 */
@RunWith(RobolectricTestRunner.class)
public class ChartSectionTest {
    private ActivityController<RootContainerActivity> m_main;

    @After
    public void tearDown() {
        // the main screen's watchlist subscription (kept under the main screen's key) is not the next test's
        if (m_main != null) {
            m_main.get().finish();
            m_main.pause().stop().destroy();
        }
        SessionManager.instance().logout();
    }

    @Test
    public void detailsChartShowsTheServersHistoryAndOpensFullScreen() throws Exception {
        LoginTestSupport.startServer().data.savedWatchlists.clear();
        quotes.QuoteManager.instance().setPages(new java.util.ArrayList<>());
        Intent mainIntent = LoginTestSupport.logInAsDemo().putExtra("zenralio.root.fragment", QuotesFragment.class);
        m_main = Robolectric.buildActivity(RootContainerActivity.class, mainIntent).setup();
        RootContainerActivity main = m_main.get();
        assertEquals(192.35, fullScreenLastClose(main, "AAPL"), 1e-9);
        assertEquals(415.2, fullScreenLastClose(main, "MSFT"), 1e-9);
    }

    /** The watchlist's row of the symbol, its details' chart, then the full-screen chart: its last bar's close. */
    private static double fullScreenLastClose(RootContainerActivity main, String symbol) throws Exception {
        View[] row = new View[1];
        assertTrue(LoginTestSupport.waitFor(() -> {
            ViewGroup list = main.findViewById(R.id.quotes_list);
            for (int i = 0; list != null && i < list.getChildCount(); i++) {
                if (QuotesFragmentTest.texts(list.getChildAt(i), new StringBuilder()).toString().startsWith(symbol + "|")) {
                    row[0] = list.getChildAt(i);
                }
            }
            return row[0] != null;
        }));
        row[0].performClick();
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(main).getNextStartedActivityForResult().intent;
        ActivityController<ContractDetailsActivity4> details = Robolectric.buildActivity(ContractDetailsActivity4.class, next).setup();
        assertTrue(LoginTestSupport.waitFor(() -> chartView(details.get()) != null && chartView(details.get()).model().bars().size() == 78));
        chartView(details.get()).performClick();
        Intent full = shadowOf(details.get()).getNextStartedActivity();
        assertEquals(FullScreenChartActivity.class.getName(), full.getComponent().getClassName());

        ActivityController<FullScreenChartActivity> chart = Robolectric.buildActivity(FullScreenChartActivity.class, full).setup();
        View[] view = new View[1];
        assertTrue(LoginTestSupport.waitFor(() -> (view[0] = chart.get().findViewById(R.id.full_screen_chart)) instanceof ChartView
                && ((ChartView) view[0]).model().bars().size() == 78));
        double close = ((ChartView) view[0]).model().bars().get(77).close;
        // the screens stay in the back stack (stopped) while the user goes on
        chart.pause().stop();
        details.pause().stop();
        return close;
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
}
