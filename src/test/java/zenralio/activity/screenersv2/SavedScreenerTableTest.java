/*
 * Four tests share openMyScreeners. It starts the login and web-app servers, resets the SSO
 * source, the screener cache and the subscriptions, and seeds one saved screener on
 * ScreenerService. It then logs demo in and builds ScreenerActivity, waiting until the saved list
 * on its first tab shows one row. clickFirstSaved taps that row, and the started intent, read from
 * the application's shadow, is built into the table or edit activity. rows and savedList return
 * null while their views or adapters are not ready, so the waitFor callers keep polling. The
 * refusal test sets ScreenerService's failPath and clears it in finally.
 */
package zenralio.activity.screenersv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.List;

import app.bridge.SessionManager;
import ssoserver.RestWebAppSsoParamsMgr;
import stubs.server.ScreenerService;
import stubs.server.WebAppPages;
import utils.dialog.TwsDialogFragment;
import zenralio.activity.login.LoginTestSupport;
import zenralio.activity.screenersv2.list.IScreenerListItem;
import zenralio.activity.screenersv2.list.ScreenerListAdapter;
import zenralio.activity.screenersv2.list.ScreenerRow;
import zenralio.activity.screenersv2.savedscreeners.SavedSelvetroViewModel;
import zenralio.activity.screenersv2.savedscreeners.edit.SavedSelvetroEditActivity;
import zenralio.activity.screenersv2.savedscreeners.table.SavedScreenerTableActivity;
import zenralio.app.R;
import zenralio.shared.ui.calraria.celladapter.SymbolExchangeTableCell;
import zenralio.ui.scanner.AScannerType;

/**
 * The "My screeners" tab lists the user's saved screeners from the server; opening one shows
 * its table, ranked by the saved screener's sort; its Edit list deletes a removed one.
 */
@RunWith(RobolectricTestRunner.class)
public class SavedScreenerTableTest {

    @After
    public void tearDown() {
        // Logging out keeps the next test from inheriting demo's session.
        SessionManager.instance().logout();
    }

    @Test
    public void aSavedScreenerOpensItsTable() throws Exception {
        clickFirstSaved(openMyScreeners());

        final Intent tableIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SavedScreenerTableActivity.class.getName(), tableIntent.getComponent().getClassName());
        final SavedScreenerTableActivity table = Robolectric.buildActivity(SavedScreenerTableActivity.class, tableIntent).setup().get();
        // Polls until the table's adapter holds four rows; rows returns null until the list and
        // its adapter exist.
        assertTrue(LoginTestSupport.waitFor(() -> {
            final List<IScreenerListItem> rows = rows(table);
            return rows != null && rows.size() == 4;
        }));
        // Cell 1 of the first row is a SymbolExchangeTableCell, and SPY must lead, ranked by the
        // seeded screener's direction.
        assertEquals("SPY", ((SymbolExchangeTableCell) ((ScreenerRow) rows(table).get(0)).getCells().get(1)).getSymbol());
        assertEquals("My expensive stocks", ((TextView) table.findViewById(R.id.tvTitle)).getText().toString());
        // a cell's text reads on the cell's background
        final RecyclerView list = table.findViewById(R.id.rvList);
        // Rows are read from child views, so the poll waits until the list has laid out at least
        // one.
        assertTrue(LoginTestSupport.waitFor(() -> list.getChildCount() > 0));
        final TextView cell = list.getChildAt(0).findViewById(R.id.cellText);
        // 4.5 is the WCAG minimum contrast ratio for normal text. The cast requires the cell's
        // background to be a ColorDrawable.
        assertTrue(ColorUtils.calculateContrast(cell.getCurrentTextColor(), ((ColorDrawable) cell.getBackground()).getColor()) >= 4.5);
    }

    /** Back on the tab after a saved screener's table opened, its reload (as on resume) opens the table no second time. */
    @Test
    public void aReloadAfterOpeningATableDoesNotOpenItAgain() throws Exception {
        // The table's start is consumed here, so any start recorded later would be a second
        // opening.
        final RecyclerView saved = clickFirstSaved(openMyScreeners());
        final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        assertEquals(SavedScreenerTableActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());

        // FragmentManager.findFragment finds the fragment hosting the list, and calling its view
        // model's loadSelvetro(true) repeats the reload directly.
        new ViewModelProvider(FragmentManager.findFragment(saved)).get(SavedSelvetroViewModel.class).loadSelvetro(true);
        assertTrue(LoginTestSupport.waitFor(() -> saved.getVisibility() == View.VISIBLE && saved.getAdapter().getItemCount() == 1));
        // After the reload settles, no further activity start may be queued.
        assertNull(app.getNextStartedActivity());
    }

    /** Delete: the tab's Edit opens the edit list; the screener's remove icon and Done delete it on the server. */
    @Test
    public void editRemovesTheSavedScreenerOnTheServer() throws Exception {
        final ScreenerActivity screener = openMyScreeners();
        // btnAction is the tab's Edit, which starts the edit activity.
        screener.findViewById(R.id.btnAction).performClick();
        final Intent editIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SavedSelvetroEditActivity.class.getName(), editIntent.getComponent().getClassName());
        final SavedSelvetroEditActivity edit = Robolectric.buildActivity(SavedSelvetroEditActivity.class, editIntent).setup().get();
        final RecyclerView list = edit.findViewById(R.id.rvList);
        assertTrue(LoginTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1));
        // Measuring with spec 0 (UNSPECIFIED) and laying out creates the view holders that
        // findViewHolderForAdapterPosition needs.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        assertEquals("My expensive stocks", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.label)).getText().toString());
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.remove_icon).performClick();
        edit.findViewById(R.id.btnDone).performClick();

        // An empty saved list on ScreenerService shows that the delete reached the server, and the
        // edit screen must also finish.
        assertTrue(LoginTestSupport.waitFor(() -> ScreenerService.running.saved.isEmpty() && edit.isFinishing()));
    }

    /** A delete that the server refuses leaves the table open; the delete icon asks again. */
    @Test
    public void aRefusedDeleteKeepsTheTableOpen() throws Exception {
        clickFirstSaved(openMyScreeners());
        final Intent tableIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        final SavedScreenerTableActivity table = Robolectric.buildActivity(SavedScreenerTableActivity.class, tableIntent).setup().get();
        assertTrue(LoginTestSupport.waitFor(() -> rows(table) != null && rows(table).size() == 4));
        // failPath makes ScreenerService refuse the delete request. finally resets it even when an
        // assertion fails, so other tests see a working server.
        ScreenerService.running.failPath = "scanners/delete";
        try {
            // The delete icon opens a TwsDialogFragment; tv_ok confirms, and the wait after it
            // needs the dialog gone.
            table.findViewById(R.id.ivDelete).performClick();
            assertTrue(LoginTestSupport.waitFor(() -> ScreenerSaveMenuTest.find(table.getSupportFragmentManager(), TwsDialogFragment.class) != null));
            ScreenerSaveMenuTest.find(table.getSupportFragmentManager(), TwsDialogFragment.class).requireView().findViewById(R.id.tv_ok).performClick();
            assertTrue(LoginTestSupport.waitFor(() -> ScreenerSaveMenuTest.find(table.getSupportFragmentManager(), TwsDialogFragment.class) == null));
            // While the table is open and no dialog shows, each poll taps delete again. The poll
            // stops when a dialog is back or the table is finishing, and the next check requires
            // it still open.
            assertTrue(LoginTestSupport.waitFor(() -> {
                if (!table.isFinishing() && ScreenerSaveMenuTest.find(table.getSupportFragmentManager(), TwsDialogFragment.class) == null) {
                    table.findViewById(R.id.ivDelete).performClick();
                }
                return table.isFinishing() || ScreenerSaveMenuTest.find(table.getSupportFragmentManager(), TwsDialogFragment.class) != null;
            }));
            assertFalse(table.isFinishing());
            // The refused delete leaves the one seeded screener on the server.
            assertEquals(1, ScreenerService.running.saved.size());
        } finally {
            ScreenerService.running.failPath = null;
        }
    }

    /** Logs in and opens the screener on its "My screeners" tab, which lists the one saved screener. */
    private static ScreenerActivity openMyScreeners() throws Exception {
        LoginTestSupport.startServer();
        WebAppPages.startDefault();
        // the session is the app's source of SSO parameters (a web-app test may have replaced it)
        RestWebAppSsoParamsMgr.clear();
        RestWebAppSsoParamsMgr.setSource(SessionManager.instance()::requestSsoParams);
        // Cached screener data from an earlier test would otherwise be served instead of this
        // test's seed.
        selvetro.SelvetroManager.getInstance().clearCache();
        // screens of an earlier test keep their screener subscriptions in the store
        app.bridge.SubscriptionManager.subscriptions.clear();
        // The seeded screener is named "My expensive stocks", uses STK.US as selector and location
        // and HIGH_PRICE as direction, and has no filters or factors.
        final JsonObject details = new JsonObject();
        details.addProperty("name", "My expensive stocks");
        details.addProperty("selector", "STK.US");
        final JsonArray locations = new JsonArray();
        locations.add("STK.US");
        details.add("locations", locations);
        details.addProperty("direction", "HIGH_PRICE");
        details.add("filters", new JsonArray());
        details.add("factors", new JsonArray());
        // Clearing before adding leaves exactly one saved screener, which the waits for a single
        // row rely on.
        ScreenerService.running.saved.clear();
        ScreenerService.running.addSaved(details);

        LoginTestSupport.logInAsDemo();
        final Intent screenerIntent = AScannerType.allowedStockScanner().intentToOpenScreen(RuntimeEnvironment.getApplication(), null);
        final ScreenerActivity screener = Robolectric.buildActivity(ScreenerActivity.class, screenerIntent).setup().get();

        final ViewPager2 pager = screener.findViewById(R.id.categoryPager);
        // The pager must have its three tabs before tab 0 is selected; false switches without
        // animation.
        assertTrue(LoginTestSupport.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getItemCount() == 3));
        pager.setCurrentItem(0, false);
        // Polls until the saved list exists, has an adapter and shows the one seeded screener.
        assertTrue(LoginTestSupport.waitFor(() -> {
            final RecyclerView saved = savedList(screener);
            return saved != null && saved.getAdapter() != null && saved.getAdapter().getItemCount() == 1;
        }));
        return screener;
    }

    /** Taps the first saved screener of the list; answers the list. */
    private static RecyclerView clickFirstSaved(ScreenerActivity screener) {
        final RecyclerView saved = savedList(screener);
        // Measure and layout create view holder 0. An empty list makes
        // findViewHolderForAdapterPosition return null and the click throw.
        saved.measure(0, 0);
        saved.layout(0, 0, 1000, 1000);
        saved.findViewHolderForAdapterPosition(0).itemView.performClick();
        return saved;
    }

    private static RecyclerView savedList(ScreenerActivity screener) {
        // Only direct children of the activity's fragment are searched. The first
        // SavedSelvetroFragment that already has a view supplies its rvList.
        for (androidx.fragment.app.Fragment f : screener.fragment().getChildFragmentManager().getFragments()) {
            if (f instanceof zenralio.activity.screenersv2.savedscreeners.SavedSelvetroFragment && f.getView() != null) {
                return f.getView().findViewById(R.id.rvList);
            }
        }
        return null;
    }

    private static List<IScreenerListItem> rows(SavedScreenerTableActivity table) {
        final RecyclerView list = table.findViewById(R.id.rvList);
        // Null while the list or its adapter is missing; otherwise the list the adapter currently
        // holds.
        return list == null || list.getAdapter() == null ? null : ((ScreenerListAdapter) list.getAdapter()).getCurrentList();
    }
}
