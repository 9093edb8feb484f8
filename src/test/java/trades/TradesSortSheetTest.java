/*
 * Tests the trades sort sheet inside a Robolectric FragmentActivity. A bare Fragment stands as the
 * trades page, and the SortViewModel scoped to it is the one the sheet writes its pick to. The
 * sheet is shown in the page's child fragment manager. The test then reads its rows, clicks one
 * and idles the main looper before checking the model. A second test checks how
 * TradeSortMethod.fromId maps saved ids.
 */
package trades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import zenralio.app.R;

/**
 * Sort of the trades list: the sort sheet lists the sort methods in their order, a tap hands
 * the method to the trades page (the sheet's parent) and closes the sheet; the current method is
 * the checked one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TradesSortSheetTest {

    /**
     * Services are installed only when none are present, since the locator keeps them across
     * tests.
     */
    @org.junit.Before
    public void setUp() {
        // what TwsApp installs at start, for tests that run with a plain Application
        if (!app.android.ServiceLocator.hasServices()) {
            app.android.ServiceLocator.setServices(new app.bridge.PlatformBridge());
        }
    }

    @Test
    public void pickedSortMethodReachesTheTradesPage() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment tradesPage = new Fragment();
        // commitNow attaches the page synchronously, so its child fragment manager and view model
        // store can be used at once.
        activity.getSupportFragmentManager().beginTransaction().add(tradesPage, "trades").commitNow();
        SortViewModel model = new ViewModelProvider(tradesPage).get(SortViewModel.class);
        // Before any pick, the selection defaults to MOST_RECENT.
        assertEquals(TradeSortMethod.MOST_RECENT, model.getSelection().getSortMethod());

        TradesSortBottomSheetDialogFragment sheet = TradesSortBottomSheetDialogFragment.Companion.create();
        // showNow shows the sheet synchronously, so getView is not null on the next line.
        sheet.showNow(tradesPage.getChildFragmentManager(), TradesSortBottomSheetDialogFragment.TAG);
        ViewGroup rows = sheet.getView().findViewById(R.id.sort_items_container);
        // One row per sort method in enum order: the first row, MOST_RECENT, is checked, and the
        // second row is ALPHABETICAL_SYMBOL.
        assertEquals(TradeSortMethod.values().length, rows.getChildCount());
        assertTrue(((RadioButton) rows.getChildAt(0).findViewById(R.id.sort_radio_button)).isChecked());
        assertEquals(TradeSortMethod.ALPHABETICAL_SYMBOL.getSortName(),
                ((TextView) rows.getChildAt(1).findViewById(R.id.sort_name)).getText().toString());

        // The click's effects are posted to the main looper, which must be idled before the model
        // and the sheet reflect them.
        rows.getChildAt(1).findViewById(R.id.sort_item_row).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(TradeSortMethod.ALPHABETICAL_SYMBOL, model.getSelection().getSortMethod());
        // After the page has consumed the pick, the selection's options are null.
        assertNull("the pick was handled", model.getSelection().getOptions());
        assertFalse(sheet.isAdded());
    }

    @Test
    public void unknownSavedIdFallsBackToMostRecent() {
        assertEquals(TradeSortMethod.SELLS_AND_BUYS, TradeSortMethod.Companion.fromId("SELLS_AND_BUYS"));
        // An id that matches no method falls back to MOST_RECENT.
        assertEquals(TradeSortMethod.MOST_RECENT, TradeSortMethod.Companion.fromId("no such id"));
    }
}
