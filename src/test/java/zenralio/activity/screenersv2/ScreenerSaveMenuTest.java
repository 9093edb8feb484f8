/*
 * Drives one save-new flow against the stub server under Robolectric: the screener opens as the
 * watchlist menu opens it, a "Last" from 300 filter is added through the criteria screen, the
 * results are saved through the toolbar's Save menu under a new name, and then the server's stored
 * fields are checked and the saved screener is reopened with the same results and filter. Views
 * load asynchronously, so each step either waits with LoginTestSupport.waitFor or idles the main
 * looper before touching them. The helpers read symbols off result rows, find the saved-screener
 * list and search fragment trees; find has package access, unlike the other two.
 */
package zenralio.activity.screenersv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.util.List;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.bridge.SessionManager;
import stubs.server.ScreenerService;
import utils.dialog.TwsDialogFragment;
import zenralio.activity.login.LoginTestSupport;
import zenralio.activity.quotes.QuotesFragmentTest;
import zenralio.activity.screenersv2.criteria.ScreenerCriteriaActivity;
import zenralio.activity.screenersv2.criteria.ScreenerCriteriaActivityTest;
import zenralio.activity.screenersv2.list.IScreenerListItem;
import zenralio.activity.screenersv2.list.ScreenerListAdapter;
import zenralio.activity.screenersv2.list.ScreenerRow;
import zenralio.activity.screenersv2.savedscreeners.modify.ModifyScreenerActivity;
import zenralio.activity.screenersv2.savedscreeners.table.SavedScreenerTableActivity;
import zenralio.shared.ui.calraria.celladapter.SymbolExchangeTableCell;
import zenralio.app.R;

/**
 * Save new: on a screener's results, the toolbar's Save opens the save menu; "Save screener"
 * asks for a name (the screener's own name offered) and the server stores the screener under the
 * name the user gives, as it lists the results.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenerSaveMenuTest {

    @After
    public void tearDown() {
        // Ends the session opened by the login so that the next test logs in afresh.
        SessionManager.instance().logout();
    }

    /** A price filter added on the results, then saved: the server keeps its filter, region and scanner, and
     * "My screeners" opens it with the same results and its filter in Modify. */
    @Test
    public void saveScreenerStoresTheResultsUnderTheGivenName() throws Exception {
        final ScreenerActivity screener = ScreenerActivityTest.openScreenerAsTheWatchlistMenuDoes();
        // With the stub's saved map emptied here, the later containsKey check can pass only on a
        // save made by this test.
        ScreenerService.running.saved.clear();
        // the standard criteria: "Last" from 300
        final Intent next = ScreenerCriteriaActivityTest.openCriteria(screener, R.id.standardScreener);
        // Robolectric records started activities without launching them, so the criteria screen is
        // built by hand from the captured intent.
        final ScreenerCriteriaActivity criteria = Robolectric.buildActivity(ScreenerCriteriaActivity.class, next).setup().get();
        // One-element arrays let the waitFor lambdas hand views back, since a lambda can capture
        // only effectively final locals.
        final RecyclerView[] page = new RecyclerView[1];
        assertTrue(LoginTestSupport.waitFor(() -> (page[0] = criteria.findViewById(R.id.rvScreenerCriteria)) != null
                && ScreenerCriteriaActivityTest.holderView(page[0], v -> ScreenerCriteriaActivityTest.text(v, R.id.tvLabel, "Last")) != null));
        // Tapping the "Last" row opens its range panel; the wait below finds that panel by its
        // "from" field and requires the field to be shown, not merely inflated.
        ScreenerCriteriaActivityTest.holderView(page[0], v -> ScreenerCriteriaActivityTest.text(v, R.id.tvLabel, "Last")).performClick();
        final EditText[] from = new EditText[1];
        assertTrue(LoginTestSupport.waitFor(() -> {
            final View panel = ScreenerCriteriaActivityTest.holderView(page[0], v -> v.findViewById(R.id.from) != null);
            return panel != null && (from[0] = panel.findViewById(R.id.from)).isShown();
        }));
        // Focus, text and IME_ACTION_DONE act out a user committing the value; idling the main
        // looper then runs the posted handlers before Done reads the criterion.
        from[0].requestFocus();
        from[0].setText("300");
        from[0].onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        shadowOf(Looper.getMainLooper()).idle();
        criteria.findViewById(R.id.btnDone).performClick();
        assertTrue(LoginTestSupport.waitFor(criteria::isFinishing));
        // The screener receives the criteria screen's result code and intent by hand, because
        // Robolectric does not route results between activities built separately.
        shadowOf(screener).receiveResult(next, shadowOf(criteria).getResultCode(), shadowOf(criteria).getResultIntent());
        // With the price filter, the results drop from four rows to two; their symbols are kept so
        // they can be compared with the reopened saved screener.
        assertTrue(LoginTestSupport.waitFor(() -> ScreenerActivityTest.rows(screener) != null && ScreenerActivityTest.rows(screener).size() == 2));
        final String results = symbols(ScreenerActivityTest.rows(screener));

        assertEquals("Save", ((android.widget.TextView) screener.findViewById(R.id.btnAction)).getText().toString());
        screener.findViewById(R.id.btnAction).performClick();
        // The save menu sheet is looked up through the whole fragment tree, and the looper is
        // idled so that requireView finds its view created.
        assertTrue(LoginTestSupport.waitFor(() -> find(screener.getSupportFragmentManager(), ScreenerSaveMenuBottomSheetDialogFragment.class) != null));
        shadowOf(Looper.getMainLooper()).idle();
        find(screener.getSupportFragmentManager(), ScreenerSaveMenuBottomSheetDialogFragment.class)
                .requireView().findViewById(R.id.saveScreenerContainer).performClick();

        assertTrue(LoginTestSupport.waitFor(() -> find(screener.getSupportFragmentManager(), TwsDialogFragment.class) != null));
        shadowOf(Looper.getMainLooper()).idle();
        final TwsDialogFragment dialog = find(screener.getSupportFragmentManager(), TwsDialogFragment.class);
        final EditText name = dialog.requireView().findViewById(R.id.et_input);
        // The name field offers the current screener's name, "Top gainers"; replacing it checks
        // that the server stores the user's name, not the offered one.
        assertEquals("Top gainers", name.getText().toString());
        name.setText("Pricey tech picks");
        dialog.requireView().findViewById(R.id.tv_ok).performClick();

        assertTrue(LoginTestSupport.waitFor(() -> ScreenerService.running.saved.containsKey("Pricey tech picks")));
        final JsonObject saved = ScreenerService.running.saved.get("Pricey tech picks");
        assertEquals("STK.US", saved.get("selector").getAsString());
        assertEquals("[\"STK.US\"]", saved.get("locations").toString());
        assertEquals("TOP_PERC_GAIN", saved.get("direction").getAsString());
        // Only the start of the filters array is checked, so filters after the price one do not
        // fail the test; the message argument prints the whole array on failure.
        assertTrue(saved.get("filters").toString(), saved.get("filters").toString().startsWith("[{\"id\":\"priceAbove\",\"value\":\"300\"}"));

        // "My screeners" lists it; it opens with the same results, and Modify shows its filter
        final ViewPager2 pager = screener.findViewById(R.id.categoryPager);
        // Item 0 of the category pager holds the saved screeners; jumping there without smooth
        // scroll makes the page change at once.
        pager.setCurrentItem(0, false);
        final RecyclerView[] mine = new RecyclerView[1];
        assertTrue(LoginTestSupport.waitFor(() -> (mine[0] = savedList(screener)) != null
                && mine[0].getAdapter() != null && mine[0].getAdapter().getItemCount() == 1));
        // Measuring and laying out with fixed bounds makes the RecyclerView create the holder for
        // position 0, which findViewHolderForAdapterPosition needs.
        mine[0].measure(0, 0);
        mine[0].layout(0, 0, 1000, 1000);
        mine[0].findViewHolderForAdapterPosition(0).itemView.performClick();
        // The row's click starts the table screen through the application, so its intent is read
        // from the application's shadow.
        final Intent tableIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        final SavedScreenerTableActivity table = Robolectric.buildActivity(SavedScreenerTableActivity.class, tableIntent).setup().get();
        assertTrue(LoginTestSupport.waitFor(() -> {
            final RecyclerView list = table.findViewById(R.id.rvList);
            return list != null && list.getAdapter() != null && ((ScreenerListAdapter) list.getAdapter()).getCurrentList().size() == 2;
        }));
        // Equal space-joined strings mean the same symbols in the same order as before saving.
        assertEquals(results, symbols(((ScreenerListAdapter) ((RecyclerView) table.findViewById(R.id.rvList)).getAdapter()).getCurrentList()));

        final View modify = table.findViewById(R.id.btnModify);
        assertTrue(LoginTestSupport.waitFor(() -> modify.getVisibility() == View.VISIBLE));
        modify.performClick();
        final Intent[] started = new Intent[1];
        // Modify starts the edit screen from the table activity, so this time the intent is read
        // from the table's shadow.
        assertTrue(LoginTestSupport.waitFor(() -> (started[0] = shadowOf(table).getNextStartedActivity()) != null));
        final ModifyScreenerActivity edit = Robolectric.buildActivity(ModifyScreenerActivity.class, started[0]).setup().get();
        final RecyclerView rows = edit.fragment().requireView().findViewById(R.id.rvList);
        // Layout is repeated on every retry because rows may arrive after the first pass; the
        // 5000-pixel height lets every row get a holder before the texts are searched for the
        // "Last" label followed by "|".
        assertTrue(LoginTestSupport.waitFor(() -> {
            rows.measure(0, 0);
            rows.layout(0, 0, 1000, 5000);
            return QuotesFragmentTest.texts(rows, new StringBuilder()).toString().contains("Last|");
        }));
    }

    /**
     * Joins the symbol of each row's second cell, each followed by a space; rows AAPL then MSFT
     * give "AAPL MSFT ".
     */
    private static String symbols(List<IScreenerListItem> rows) {
        final StringBuilder out = new StringBuilder();
        for (IScreenerListItem row : rows) {
            out.append(((SymbolExchangeTableCell) ((ScreenerRow) row).getCells().get(1)).getSymbol()).append(' ');
        }
        return out.toString();
    }

    /**
     * Looks only at the direct children of the screener's fragment and returns null until a
     * SavedSelvetroFragment has a view, which makes the caller's wait retry.
     */
    private static RecyclerView savedList(ScreenerActivity screener) {
        for (Fragment f : screener.fragment().getChildFragmentManager().getFragments()) {
            if (f instanceof zenralio.activity.screenersv2.savedscreeners.SavedSelvetroFragment && f.getView() != null) {
                return f.getView().findViewById(R.id.rvList);
            }
        }
        return null;
    }

    /**
     * Depth-first search in which each fragment is tested before its own child manager; it returns
     * the first instance of type, or null.
     */
    static <T> T find(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
            final T child = find(f.getChildFragmentManager(), type);
            if (child != null) {
                return child;
            }
        }
        return null;
    }
}
