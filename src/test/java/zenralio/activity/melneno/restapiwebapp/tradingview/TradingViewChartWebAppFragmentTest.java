/*
 * Logs in as the impact user with ImpactQuotesFragment as the root, taps the AAPL row, and builds
 * the contract details screen that the tap started for a result. Clicking the chart view there
 * starts FullScreenChartActivity, whose tv_mode switch must be visible. After one second a tooltip
 * must be the last child of the content view, within its width and with its top at the switch's
 * bottom. Checking the switch finishes and restarts the screen. The rebuilt screen's fragment
 * tagged TradingViewChartWebappFragment must then load the TRADING_VIEW_CHART page with token-tv
 * and conid=265598. The tv chart setting is forced off before and after the run.
 */
package zenralio.activity.melneno.restapiwebapp.tradingview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.bridge.SessionManager;
import stubs.server.WebAppPages;
import zenralio.activity.contractdetails4.ContractDetailsActivity4;
import zenralio.activity.login.LoginTestSupport;
import zenralio.activity.main.RootContainerActivity;
import zenralio.activity.melneno.restapiwebapp.WebAppTestSupport;
import zenralio.activity.quotes.QuotesFragmentTest;
import zenralio.app.R;
import zenralio.chart.FullScreenChartActivity;
import zenralio.impact.quotes.ImpactQuotesFragment;
import zenralio.shared.chart.ChartView;
import zenralio.shared.persistent.PersistentSettings;

/**
 * The impact user's features turn the chart-mode switch on; in the full-screen chart
 * (opened from the contract details chart section of a watchlist row) the switch restarts the
 * screen with the third-party chart web app, which loads its page (TRADING_VIEW_CHART link) signed
 * in from the stand-in pages, for the contract in its address.
 */
@RunWith(RobolectricTestRunner.class)
public class TradingViewChartWebAppFragmentTest {
    private WebAppPages m_pages;

    @Before
    public void setUp() throws Exception {
        LoginTestSupport.startServer();
        // WebAppTestSupport.start sets up the pages and SSO with token-tv, which the loaded
        // address is later checked for.
        m_pages = WebAppTestSupport.start("token-tv");
        PersistentSettings.instance.setTvChartEnabled(false);
    }

    @After
    public void tearDown() {
        // The null check keeps tearDown from throwing when the settings instance was never
        // created.
        if (PersistentSettings.instance != null) {
            PersistentSettings.instance.setTvChartEnabled(false);
        }
        WebAppTestSupport.stop();
        SessionManager.instance().logout();
    }

    @Test
    public void theChartSwitchOpensTheChartPageForTheContract() throws Exception {
        Intent mainIntent = LoginTestSupport.logInAsImpact().putExtra("zenralio.root.fragment", ImpactQuotesFragment.class);
        RootContainerActivity main = Robolectric.buildActivity(RootContainerActivity.class, mainIntent).setup().get();
        QuotesFragmentTest.tapRow(main, "AAPL|");
        // The row tap starts contract details for a result, so its intent is taken from the
        // for-result queue.
        ContractDetailsActivity4 details = Robolectric.buildActivity(ContractDetailsActivity4.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        // Polls because the chart section's view and its ChartView child appear only after the
        // details screen builds its fragments.
        assertTrue(LoginTestSupport.waitFor(() -> chartView(details) != null));
        chartView(details).performClick();
        Intent full = shadowOf(details).getNextStartedActivity();
        assertEquals(FullScreenChartActivity.class.getName(), full.getComponent().getClassName());

        FullScreenChartActivity chart = Robolectric.buildActivity(FullScreenChartActivity.class, full).setup().get();
        SwitchCompat tvSwitch = chart.findViewById(R.id.tv_mode);
        assertEquals(View.VISIBLE, tvSwitch.getVisibility());
        // a second later the "New chart mode" tooltip shows on the screen, just below the switch (no room above)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        ViewGroup content = chart.findViewById(android.R.id.content);
        // The tooltip is taken as the most recently added child of the content view.
        View tip = content.getChildAt(content.getChildCount() - 1);
        assertTrue(QuotesFragmentTest.texts(tip, new StringBuilder()).toString().startsWith("New chart mode|"));
        // Holds only when the tip lies fully inside the content's width and its y equals the
        // switch's bottom edge. On failure, the message shows x and width.
        assertTrue(tip.getX() + "+" + tip.getWidth(), tip.getX() >= 0 && tip.getX() + tip.getWidth() <= content.getWidth() && tip.getY() == tvSwitch.getBottom());
        tvSwitch.setChecked(true);
        // Checking the switch finishes the activity right away, with no looper idle in between.
        assertTrue(chart.isFinishing());
        Intent restarted = shadowOf(chart).getNextStartedActivity();
        assertEquals(FullScreenChartActivity.class.getName(), restarted.getComponent().getClassName());

        FullScreenChartActivity tv = Robolectric.buildActivity(FullScreenChartActivity.class, restarted).setup().get();
        assertTrue(LoginTestSupport.waitFor(() -> loadedUrl(tv) != null));
        String url = loadedUrl(tv);
        assertTrue(url, url.startsWith(m_pages.pageUrl("TRADING_VIEW_CHART")));
        assertTrue(url, url.contains("token-tv"));
        assertTrue(url, url.contains("conid=265598"));
    }

    /**
     * Looks in each top-level fragment's child manager for the section tagged cd4_section_CHART.
     * It returns that section's chart_holder child when the child is a ChartView. It returns null
     * until some section has a view with such a child, which is why the caller polls.
     */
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

    /**
     * Returns null while the tagged fragment or its WebView is absent or nothing has loaded, so
     * waitFor keeps polling until a load is recorded.
     */
    private static String loadedUrl(FullScreenChartActivity activity) {
        TradingViewChartWebAppFragment fragment = (TradingViewChartWebAppFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("TradingViewChartWebappFragment");
        return fragment == null || fragment.webView() == null ? null : shadowOf(fragment.webView()).getLastLoadedUrl();
    }
}
