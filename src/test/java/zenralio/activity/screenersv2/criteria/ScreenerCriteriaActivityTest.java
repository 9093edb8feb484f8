/*
 * Tests the criteria screen reached from a screener's results. openCriteria waits for the tabs and
 * the ranking, taps the "Add criteria" chip and one option of the add-criteria sheet, and returns
 * the criteria screen's intent, which each test then builds itself. The tests cover the group tabs
 * and a chosen filter's histogram request, a multi-sort criterion whose Done sends a factor
 * request and adds a chip, and a long snackbar hiding by itself. setUp empties the column
 * descriptors so that filter labels come only from this session's login. The public helpers text
 * and holderView are also used by ScreenerSaveMenuTest.
 */
package zenralio.activity.screenersv2.criteria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.bridge.SessionManager;
import column.WebAppColumnsDescriptorWrapper;
import stubs.server.ScreenerService;
import zenralio.activity.login.LoginTestSupport;
import zenralio.activity.screenersv2.AddCriteriaBottomSheet;
import zenralio.activity.screenersv2.ScreenerActivity;
import zenralio.activity.screenersv2.ScreenerActivityTest;
import zenralio.app.R;

/**
 * On a screener's results, the "Add criteria" chip opens the add-criteria sheet, and its
 * standard screener opens the criteria screen for the screener's selector: its filters are named
 * by the column descriptors the session loaded at login (stand-in "DF" columns.json), and a chosen
 * filter shows the server's histogram of its column with the count of companies.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenerCriteriaActivityTest {

    /**
     * Opening the screener waits until descriptor 31 exists; emptying the descriptors first means
     * that wait cannot be satisfied by an earlier test's load.
     */
    @Before
    public void setUp() {
        // no descriptors until this session loads them
        WebAppColumnsDescriptorWrapper.initFromJson("{}");
    }

    @After
    public void tearDown() {
        // Logs out so that the next test's login starts a fresh session.
        SessionManager.instance().logout();
    }

    /** Taps the results page's "Add criteria" chip and the sheet's option; answers the criteria screen it starts. */
    public static Intent openCriteria(ScreenerActivity screener, int option) throws Exception {
        // the first category's screener has listed its ranking
        final TabLayout categories = screener.findViewById(R.id.categoryTabs);
        assertTrue(LoginTestSupport.waitFor(() -> categories.getTabCount() == 3));
        assertTrue(LoginTestSupport.waitFor(() -> {
            final RecyclerView rows = screener.findViewById(R.id.rvList);
            return rows != null && rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0;
        }));
        final RecyclerView[] list = new RecyclerView[1];
        // Pending posts are run on each retry; the chip list is searched over the whole decor
        // view, because it counts only once it is shown and has items.
        assertTrue(LoginTestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            list[0] = chips(screener.getWindow().getDecorView());
            return list[0] != null;
        }));
        final RecyclerView chips = list[0];
        // The chip matches only when its root item view is itself a TextView with that exact text.
        final View add = holderView(chips, v -> v instanceof TextView && "Add criteria".contentEquals(((TextView) v).getText()));
        assertNotNull(add);
        add.performClick();
        assertTrue(LoginTestSupport.waitFor(() -> find(screener.getSupportFragmentManager(), AddCriteriaBottomSheet.class) != null));
        final AddCriteriaBottomSheet sheet = find(screener.getSupportFragmentManager(), AddCriteriaBottomSheet.class);
        // Idling lets the sheet finish creating its view before requireView and the click on the
        // option.
        shadowOf(Looper.getMainLooper()).idle();
        // option is a view id inside the sheet, such as R.id.standardScreener or
        // R.id.multiSortScreener.
        sheet.requireView().findViewById(option).performClick();
        // The component check makes the helper fail at once if the option started some other
        // screen.
        final Intent next = shadowOf(screener).getNextStartedActivity();
        assertEquals(ScreenerCriteriaActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void addCriteriaChipOpensTheCriteriaScreen() throws Exception {
        final ScreenerActivity screener = ScreenerActivityTest.openScreenerAsTheWatchlistMenuDoes();
        final Intent next = openCriteria(screener, R.id.standardScreener);
        final ScreenerCriteriaActivity criteria = Robolectric.buildActivity(ScreenerCriteriaActivity.class, next).setup().get();

        // the criteria screen of the screener's selector: "All active", then the catalog's group
        final TabLayout tabs = criteria.findViewById(R.id.criteriaGroupTabs);
        // Exactly two tabs: "All active" followed by the catalog's single group, "Price".
        assertEquals(2, tabs.getTabCount());
        assertEquals("All active", String.valueOf(tabs.getTabAt(0).getText()));
        assertEquals("Price", String.valueOf(tabs.getTabAt(1).getText()));
        assertEquals(View.VISIBLE, criteria.findViewById(R.id.btnDone).getVisibility());

        // the group lists its filters under the descriptors' names; choosing one shows its histogram
        final RecyclerView[] page = new RecyclerView[1];
        // "Change %" must come from the descriptors loaded at login, because setUp emptied them.
        assertTrue(LoginTestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            page[0] = criteria.findViewById(R.id.rvScreenerCriteria);
            return page[0] != null && holderView(page[0], v -> text(v, R.id.tvLabel, "Change %")) != null;
        }));
        // With the recorded bodies cleared, the histogram check below sees only requests caused by
        // choosing "Last".
        ScreenerService.running.bodies.clear();
        holderView(page[0], v -> text(v, R.id.tvLabel, "Last")).performClick();
        assertTrue(LoginTestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            // The chosen filter's panel is found by its histogram container, which must be
            // visible, together with a "4 companies" count label somewhere in the list.
            final View panel = holderView(page[0], v -> v.findViewById(R.id.histogramContainer) != null);
            return panel != null && panel.findViewById(R.id.histogramContainer).getVisibility() == View.VISIBLE
                    && holderView(page[0], v -> text(v, R.id.tvCompanyCount, "4 companies")) != null;
        }));
        // The request must name PRICE and must not contain the text null anywhere in its body.
        assertTrue(ScreenerService.running.bodies.stream().anyMatch(b -> b[0].equals("hmds/scanner/histogramSnapshot") && b[1].contains("PRICE")
                && !b[1].contains("null")));
    }

    /** Multi-sort: a chosen criterion gets its sort panel, and Done ranks the results by the criterion's factor. */
    @Test
    public void aMultiSortCriterionRanksTheResultsByItsFactor() throws Exception {
        final ScreenerActivity screener = ScreenerActivityTest.openScreenerAsTheWatchlistMenuDoes();
        // The multi-sort option opens the same criteria screen, where a chosen criterion gets a
        // sort panel instead of a range panel.
        final Intent next = openCriteria(screener, R.id.multiSortScreener);
        final ScreenerCriteriaActivity criteria = Robolectric.buildActivity(ScreenerCriteriaActivity.class, next).setup().get();
        final RecyclerView[] page = new RecyclerView[1];
        assertTrue(LoginTestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            page[0] = criteria.findViewById(R.id.rvScreenerCriteria);
            return page[0] != null && holderView(page[0], v -> text(v, R.id.tvLabel, "Last")) != null;
        }));
        holderView(page[0], v -> text(v, R.id.tvLabel, "Last")).performClick();
        assertTrue(LoginTestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return holderView(page[0], v -> v.findViewById(R.id.valueSelectorBackground) != null) != null;
        }));
        // rank by higher values of the criterion
        holderView(page[0], v -> v.findViewById(R.id.valueSelectorBackground) != null).findViewById(R.id.valueSelectorBackground).performClick();
        // The value selector shows a PopupMenu; its listener is invoked directly with the
        // HIGHER_VALUES item, just as a user's pick would invoke it.
        final android.widget.PopupMenu values = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(values).getOnMenuItemClickListener().onMenuItemClick(
                values.getMenu().findItem(FactorSortPanelItem.FactorDataValueRange.HIGHER_VALUES.getId()));
        shadowOf(Looper.getMainLooper()).idle();

        // Cleared here so that the factorSnapshot check sees only what Done leads to.
        ScreenerService.running.bodies.clear();
        criteria.findViewById(R.id.btnDone).performClick();
        assertTrue(LoginTestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return criteria.isFinishing();
        }));
        // The result is handed over by hand, because Robolectric does not deliver it from a
        // separately built activity.
        shadowOf(screener).receiveResult(next, shadowOf(criteria).getResultCode(), shadowOf(criteria).getResultIntent());
        assertTrue(LoginTestSupport.waitFor(() -> ScreenerService.running.bodies.stream()
                .anyMatch(b -> b[0].equals("hmds/scanner/factorSnapshot") && b[1].contains("PRICE"))));
        // The new criterion appears among the screener's chips under its label "Last".
        assertTrue(LoginTestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            final RecyclerView chips = chips(screener.getWindow().getDecorView());
            return chips != null && holderView(chips, v -> v instanceof TextView && "Last".contentEquals(((TextView) v).getText())) != null;
        }));
    }

    /** A snackbar of the library's long duration (the max-criteria one) goes away by itself. */
    @Test
    public void aLongSnackbarOverTheCriteriaTabsGoesAwayByItself() throws Exception {
        final Intent next = openCriteria(ScreenerActivityTest.openScreenerAsTheWatchlistMenuDoes(), R.id.multiSortScreener);
        final ScreenerCriteriaActivity criteria = Robolectric.buildActivity(ScreenerCriteriaActivity.class, next).setup().get();
        // The snackbar is anchored to the criteria group tabs with Material's LENGTH_LONG
        // duration.
        final utils.CustomSnackbar snackbar = new utils.CustomSnackbar("max_criteria_reached_snackbar", criteria,
                criteria.findViewById(R.id.criteriaGroupTabs), "Too many criteria", com.google.android.material.snackbar.Snackbar.LENGTH_LONG);
        snackbar.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(snackbar.isShown());
        // Moving the main looper's clock five seconds forward with no other input covers the long
        // duration, so the snackbar must hide itself.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        org.junit.Assert.assertFalse(snackbar.isShown());
    }

    /**
     * True only when the view with that id is a TextView whose text equals text exactly;
     * contentEquals compares any CharSequence, and a missing id gives false.
     */
    public static boolean text(View v, int id, String text) {
        final View t = v.findViewById(id);
        return t instanceof TextView && text.contentEquals(((TextView) t).getText());
    }

    /**
     * A fixed 2000 by 3000 exact layout makes the list bind holders for the items that fit.
     * Positions are scanned in adapter order and the first matching item view is returned;
     * positions without a holder are skipped, and null comes back when there is no adapter or no
     * match.
     */
    public static View holderView(RecyclerView list, java.util.function.Predicate<View> match) {
        list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 2000, 3000);
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            final RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null && match.test(holder.itemView)) {
                return holder.itemView;
            }
        }
        return null;
    }

    /** The shown criteria chips of the screener's page, once they are listed. */
    private static RecyclerView chips(View view) {
        // A view matches only with the rvCriteria id, shown, and an adapter holding at least one
        // item; otherwise the children are searched depth-first.
        if (view.getId() == R.id.rvCriteria && view.isShown() && ((RecyclerView) view).getAdapter() != null
                && ((RecyclerView) view).getAdapter().getItemCount() > 0) {
            return (RecyclerView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            final RecyclerView found = chips(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Same depth-first search as in ScreenerSaveMenuTest: each fragment is tested before its child
     * manager.
     */
    private static <T> T find(FragmentManager fm, Class<T> type) {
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
