package zenralio.activity.screenersv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.bridge.SessionManager;
import ssoserver.RestWebAppSsoParamsMgr;
import stubs.server.ScreenerService;
import stubs.server.WebAppPages;
import zenralio.activity.login.LoginActivity;
import zenralio.activity.login.LoginTestSupport;
import zenralio.activity.screenersv2.list.IScreenerListItem;
import zenralio.activity.screenersv2.list.ScreenerListAdapter;
import zenralio.activity.screenersv2.list.ScreenerRow;
import zenralio.app.R;
import zenralio.ui.scanner.AScannerType;
import zenralio.shared.ui.calraria.celladapter.SymbolExchangeTableCell;

/**
 * Opened the way the watchlist page's menu opens it, the screener shows with its tabs (saved screeners and
 * the server's categories); the first category lists the server's ranking of its first screener,
 * and another screener pill lists that screener's ranking.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenerActivityTest {

    @After
    public void tearDown() {
        SessionManager.instance().logout();
    }

    /**
     * The watchlist page's menu item "CreateScanner" opens the allowed stock scanner's screen with
     * AScannerType.intentToOpenScreen; the session's features allow the screener.
     */
    public static ScreenerActivity openScreenerAsTheWatchlistMenuDoes() throws Exception {
        // screens of an earlier test keep their screener subscriptions (chosen pill, criteria) in the store
        app.bridge.SubscriptionManager.subscriptions.clear();
        LoginTestSupport.startServer();
        WebAppPages.startDefault();
        // the session is the app's source of SSO parameters (a web-app test may have replaced it)
        RestWebAppSsoParamsMgr.clear();
        RestWebAppSsoParamsMgr.setSource(SessionManager.instance()::requestSsoParams);
        selvetro.SelvetroManager.getInstance().clearCache();
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.usernameField)).setText("demo");
        ((EditText) login.findViewById(R.id.passwordField)).setText("demo123");
        login.findViewById(R.id.loginButton).performClick();
        assertTrue(LoginTestSupport.waitFor(login::isFinishing));
        // the session has loaded the column descriptors (the criteria's names) the server sent at login
        assertTrue(LoginTestSupport.waitFor(() -> column.WebAppColumnsDescriptorWrapper.findDescriptor(31) != null));

        final AScannerType type = AScannerType.allowedStockScanner();
        assertEquals(AScannerType.SCREENER, type);
        assertTrue(type.showInQuotesContextMenu());
        final Intent screenerIntent = type.intentToOpenScreen(RuntimeEnvironment.getApplication(), null);
        assertEquals(ScreenerActivity.class.getName(), screenerIntent.getComponent().getClassName());
        return Robolectric.buildActivity(ScreenerActivity.class, screenerIntent).setup().get();
    }

    public static List<IScreenerListItem> rows(ScreenerActivity screener) {
        final RecyclerView list = screener.findViewById(R.id.rvList);
        return list == null || list.getAdapter() == null ? null : ((ScreenerListAdapter) list.getAdapter()).getCurrentList();
    }

    public static String firstSymbol(ScreenerActivity screener) {
        return ((SymbolExchangeTableCell) ((ScreenerRow) rows(screener).get(0)).getCells().get(1)).getSymbol();
    }

    private static int background(RecyclerView pills, int position) {
        return ((GradientDrawable) pills.findViewHolderForAdapterPosition(position).itemView.getBackground()).getColor().getDefaultColor();
    }

    private static double contrast(RecyclerView pills, int position) {
        final TextView text = pills.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tvValue);
        return ColorUtils.calculateContrast(text.getCurrentTextColor(), background(pills, position));
    }

    @Test
    public void theMenuOpensTheScreenerTabsAndTheFirstCategoryListsItsRanking() throws Exception {
        final ScreenerActivity screener = openScreenerAsTheWatchlistMenuDoes();

        final TabLayout tabs = screener.findViewById(R.id.categoryTabs);
        assertTrue(LoginTestSupport.waitFor(() -> tabs.getTabCount() == 3));
        assertEquals("Popular", tabs.getTabAt(1).getText().toString());
        assertEquals("Value", tabs.getTabAt(2).getText().toString());

        // the first category opens with its first screener, ranked by the server
        assertTrue(LoginTestSupport.waitFor(() -> rows(screener) != null && rows(screener).size() == 4));
        assertEquals("AAPL", firstSymbol(screener));
        assertTrue(ScreenerService.running.bodies.stream().anyMatch(b -> b[0].equals("hmds/scanner/customSnapshot") && b[1].contains("TOP_PERC_GAIN")));
        // the column header and the row's cells show, with room for their texts
        final RecyclerView list = screener.findViewById(R.id.rvList);
        assertTrue(LoginTestSupport.waitFor(() -> list.getChildCount() > 0 && screener.findViewById(R.id.rvHeader).getHeight() > 0
                && list.getChildAt(0).findViewById(R.id.cellText).getHeight() > 0));

        // another screener pill of the category lists its own ranking
        final RecyclerView pills = screener.findViewById(R.id.rvScannerSelector);
        pills.measure(0, 0);
        pills.layout(0, 0, 2000, 200);
        // each pill's text reads on its background, and the chosen pill's background is its own
        assertTrue(contrast(pills, 0) >= 4.5 && contrast(pills, 1) >= 4.5 && background(pills, 0) != background(pills, 1));
        pills.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(LoginTestSupport.waitFor(() -> rows(screener) != null && rows(screener).size() == 4 && "TSLA".equals(firstSymbol(screener))));
    }

    /** When both metadata loads fail the tabs show the failed state; retry loads them. */
    @Test
    public void failedMetadataShowsTheFailedStateAndRetryLoadsTheTabs() throws Exception {
        retryAfterFailedMetadataLoadsTheTabs("etaData");
    }

    /** When only the predefined metadata load fails, retry loads the tabs too. */
    @Test
    public void oneFailedMetadataLoadIsRetriedToo() throws Exception {
        retryAfterFailedMetadataLoadsTheTabs("predefinedMetaData");
    }

    /** The metadata loads whose path ends with failPath fail; retry, once the server answers again, loads the tabs. */
    private static void retryAfterFailedMetadataLoadsTheTabs(String failPath) throws Exception {
        WebAppPages.startDefault();
        ScreenerService.running.failPath = failPath;
        ScreenerService.running.bodies.clear();
        try {
            final ScreenerActivity screener = openScreenerAsTheWatchlistMenuDoes();
            final android.view.View failed = screener.findViewById(R.id.failedStateHolder);
            // both loads reach the server (and the failing ones fail) before it answers again
            assertTrue(LoginTestSupport.waitFor(() -> failed.getVisibility() == android.view.View.VISIBLE
                    && ScreenerService.running.bodies.stream().filter(b -> b[0].endsWith("etaData")).count() == 2));
            ScreenerService.running.failPath = null;
            // the failed state shows once the first load fails, and retry starts both again:
            // retry, as a user would, while the failed state shows
            final TabLayout tabs = screener.findViewById(R.id.categoryTabs);
            assertTrue(LoginTestSupport.waitFor(() -> {
                if (failed.getVisibility() == android.view.View.VISIBLE) {
                    failed.findViewById(R.id.requestStateActionButton).performClick();
                }
                return tabs.getTabCount() == 3 && failed.getVisibility() != android.view.View.VISIBLE;
            }));
        } finally {
            ScreenerService.running.failPath = null;
        }
    }
}
