/*
 * Drives the location bottom sheet against a one-asset-class catalog that is put straight into the
 * manager's cache, so nothing is fetched. setUp clears the cache and seeds the catalog. openSheet
 * registers a fragment-result listener that appends each returned selection to results, then shows
 * the sheet. box and click read and act on the laid-out rows. A test must call openSheet before it
 * touches any row, and results fill in the order the sheets answer: index 0 holds the Done result
 * and index 1 the Reset result.
 */
package zenralio.activity.screenersv2.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.screener.LocationSelection;
import app.screener.ScreenerLocationSelectorBottomSheetParams;
import selvetro.ScreenerCatalog;
import selvetro.SelvetroManager;
import utils.ScrollLogger;
import zenralio.activity.login.LoginTestSupport;
import zenralio.app.R;

/**
 * The location sheet lists the catalog's location tree of the screener's selector with the
 * screener's locations checked; a parent row checks or clears its whole subtree, and Done / Reset
 * hand the checked / all codes back to the screen that opened it.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenerLocationSelectorTest {
    /**
     * One asset class, STK.US, whose location tree has the root US stocks (STK.US) with two
     * children, NYSE and NASDAQ. The sheet shows it as three rows: the root at 0, NYSE at 1 and
     * NASDAQ at 2. The other arrays are left empty.
     */
    private static final String CATALOG = "{\"scanners\":[],\"filter_groups\":[],\"filters\":[],"
            + "\"asset_classes\":[{\"selector\":\"STK.US\",\"asset_class\":\"STK\",\"asset_class_name\":\"Stocks\","
            + "\"region\":\"US\",\"region_name\":\"United States\",\"filters\":[],\"scanners\":[],"
            + "\"locations\":[{\"filter\":\"location\",\"code\":\"STK.US\",\"name\":\"US stocks\",\"locations\":["
            + "{\"filter\":\"location\",\"code\":\"STK.NYSE\",\"name\":\"NYSE\"},"
            + "{\"filter\":\"location\",\"code\":\"STK.NASDAQ\",\"name\":\"NASDAQ\"}]}]}],"
            + "\"default_columns\":[{\"asset_class\":\"STK\",\"head\":[],\"tail\":[]}]}";

    /**
     * Each selection the sheet hands back, in arrival order; nothing clears it during a test, so
     * the second sheet's answer lands at index 1.
     */
    private final List<LocationSelection> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Drops any catalog another test left, so the sheet reads the seeded one under scannerKey.
        SelvetroManager.getInstance().clearCache();
        SelvetroManager.getInstance().customMetadataCache.put(SelvetroManager.scannerKey,
                new ScreenerCatalog(new JSONObject(CATALOG), new ScrollLogger("ScreenerLocationSelectorTest")));
    }

    @After
    public void tearDown() {
        // Keeps the seeded catalog from leaking into later tests that use the same manager
        // instance.
        SelvetroManager.getInstance().clearCache();
    }

    private RecyclerView openSheet(FragmentActivity activity, String... selected) {
        // The listener is registered before show, so it is in place when Done or Reset sets the
        // result; registering again under the same key in a second openSheet call replaces the
        // earlier listener.
        activity.getSupportFragmentManager().setFragmentResultListener(ScreenerLocationSelectorBottomSheetDialogFragment.TAG, activity,
                (key, bundle) -> results.add((LocationSelection) bundle.getParcelable(ScreenerLocationSelectorBottomSheetDialogFragment.RESULT)));
        // The params carry the preselected codes and the selector STK.US; calling openSheet with
        // no codes opens the sheet with nothing preselected.
        ScreenerLocationSelectorBottomSheetDialogFragment.Companion.show(activity.getSupportFragmentManager(),
                new ScreenerLocationSelectorBottomSheetParams(Arrays.asList(selected), "STK.US"));
        // Idling runs the pending fragment transaction, so findFragmentByTag finds the sheet and
        // its view exists.
        shadowOf(Looper.getMainLooper()).idle();
        ScreenerLocationSelectorBottomSheetDialogFragment sheet = (ScreenerLocationSelectorBottomSheetDialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag(ScreenerLocationSelectorBottomSheetDialogFragment.TAG);
        RecyclerView list = sheet.requireView().findViewById(R.id.rvList);
        // Robolectric does not lay out views by itself, so a forced measure and a 1000 by 1000
        // layout make the RecyclerView bind holders for the rows.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        return list;
    }

    private static CheckBox box(RecyclerView list, int row) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        // Laying out again first picks up rows rebound after a click; an unbound row has no
        // holder, and the call would throw.
        return list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.cbSelected);
    }

    /** Clicks a row and waits for the list to show the rebuilt rows (the adapter diffs them off the main thread). */
    private static void click(RecyclerView list, int row, BooleanSupplier shown) throws InterruptedException {
        // Clicks the row's itemView rather than the checkbox, so the row's own click handling
        // toggles the selection.
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        // Fails the test if waitFor reports that the condition never held; the suppliers call box,
        // which lays the list out again on every poll.
        assertTrue(LoginTestSupport.waitFor(shown));
    }

    @Test
    public void aParentRowChecksItsSubtreeAndDoneReturnsTheCheckedCodes() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Only NYSE is preselected, so the rows start as root unchecked, NYSE checked and NASDAQ
        // unchecked.
        RecyclerView list = openSheet(activity, "STK.NYSE");

        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("US stocks", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvLabel)).getText().toString());
        assertEquals("NASDAQ", ((TextView) list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tvLabel)).getText().toString());
        assertFalse(box(list, 0).isChecked());
        assertTrue(box(list, 1).isChecked());
        assertFalse(box(list, 2).isChecked());

        // checking the last unchecked child checks its parent; the parent then clears them all
        click(list, 2, () -> box(list, 0).isChecked());
        // Clicking the now-checked parent clears its whole subtree, so both children end up
        // unchecked.
        click(list, 0, () -> !box(list, 1).isChecked() && !box(list, 2).isChecked());
        // Checking NASDAQ alone leaves NYSE unchecked, so the parent stays unchecked and only
        // STK.NASDAQ is checked.
        click(list, 2, () -> box(list, 2).isChecked());

        // Lets the rebuilt rows and any posted work settle before the header button is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        ScreenerLocationSelectorBottomSheetDialogFragment sheet = (ScreenerLocationSelectorBottomSheetDialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag(ScreenerLocationSelectorBottomSheetDialogFragment.TAG);
        // The header's end action button is Done, which hands back the checked codes.
        sheet.requireView().findViewById(R.id.bottom_sheet_header_view_holder).findViewById(R.id.bottom_sheet_action_button_end).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only NASDAQ is checked after the three clicks, so the unchecked parent is not in the
        // list either.
        assertEquals(Arrays.asList("STK.NASDAQ"), results.get(0).getSelectedCodeList());

        // Reset hands back every code
        openSheet(activity);
        // The new sheet is looked up again so the test uses the new instance's view.
        sheet = (ScreenerLocationSelectorBottomSheetDialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag(ScreenerLocationSelectorBottomSheetDialogFragment.TAG);
        // The header's start action button is Reset.
        sheet.requireView().findViewById(R.id.bottom_sheet_header_view_holder).findViewById(R.id.bottom_sheet_action_button_start).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Reset returns every code of the tree in row order, parent first, even though nothing was
        // checked.
        assertEquals(Arrays.asList("STK.US", "STK.NYSE", "STK.NASDAQ"), results.get(1).getSelectedCodeList());
    }
}
