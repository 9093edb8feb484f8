package zenralio.activity.melneno.restapiwebapp.tradingview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SwitchCompat;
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
import control.FeatureFlags;
import orders.StandInOrders;
import stubs.server.WebAppPages;
import zenralio.activity.contractdetails4.ContractDetailsActivity4;
import zenralio.activity.melneno.restapiwebapp.WebAppTestSupport;
import zenralio.app.R;
import zenralio.chart.FullScreenChartActivity;
import zenralio.shared.activity.base.ActivityBaseHolder;
import zenralio.shared.chart.ChartView;
import zenralio.shared.persistent.PersistentSettings;

/**
 * J107: in the full-screen chart (opened from the contract details chart section), the chart-mode
 * switch (shown when the tvChartSwitchEnabled feature is on) restarts the screen with the
 * third-party chart web app, which loads its page (TRADING_VIEW_CHART link) signed in from the
 * stand-in pages.
 */
@RunWith(RobolectricTestRunner.class)
public class TradingViewChartWebAppFragmentTest {
    private StandInOrders m_standIn;
    private WebAppPages m_pages;

    @Before
    public void setUp() throws Exception {
        FeatureFlags.reset();
        m_standIn = new StandInOrders();
        m_pages = WebAppTestSupport.start("token-tv");
        FeatureFlags.set("tvChartSwitchEnabled", true);
        PersistentSettings.instance.setTvChartEnabled(false);
    }

    @After
    public void tearDown() {
        FeatureFlags.reset();
        if (PersistentSettings.instance != null) {
            PersistentSettings.instance.setTvChartEnabled(false);
        }
        WebAppTestSupport.stop();
        m_standIn.stop();
    }

    @Test
    public void theChartSwitchOpensTheChartPageForTheContract() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        new ContractOpener().showContract(new ActivityBaseHolder.MdRequestHourglassState(), host, "265598", null);
        waitUntil(() -> shadowOf(host).peekNextStartedActivity() != null);
        ContractDetailsActivity4 details = Robolectric.buildActivity(ContractDetailsActivity4.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        waitUntil(() -> chartView(details) != null);
        chartView(details).performClick();
        Intent full = shadowOf(details).getNextStartedActivity();
        assertEquals(FullScreenChartActivity.class.getName(), full.getComponent().getClassName());

        FullScreenChartActivity chart = Robolectric.buildActivity(FullScreenChartActivity.class, full).setup().get();
        SwitchCompat tvSwitch = chart.findViewById(R.id.tv_mode);
        assertEquals(View.VISIBLE, tvSwitch.getVisibility());
        tvSwitch.setChecked(true);
        assertTrue(chart.isFinishing());
        Intent restarted = shadowOf(chart).getNextStartedActivity();
        assertEquals(FullScreenChartActivity.class.getName(), restarted.getComponent().getClassName());

        FullScreenChartActivity tv = Robolectric.buildActivity(FullScreenChartActivity.class, restarted).setup().get();
        waitUntil(() -> loadedUrl(tv) != null);
        String url = loadedUrl(tv);
        assertNotNull("the chart page was not loaded", url);
        assertTrue(url, url.startsWith(m_pages.pageUrl("TRADING_VIEW_CHART")));
        assertTrue(url, url.contains("token-tv"));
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

    private static String loadedUrl(FullScreenChartActivity activity) {
        TradingViewChartWebAppFragment fragment = (TradingViewChartWebAppFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("TradingViewChartWebappFragment");
        return fragment == null || fragment.webView() == null ? null : shadowOf(fragment.webView()).getLastLoadedUrl();
    }

    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
