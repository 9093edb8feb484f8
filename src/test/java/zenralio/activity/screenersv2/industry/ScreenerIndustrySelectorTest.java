/*
 * Checks the industry filter. With the four-row ranking listed, the "Industries" pill opens the
 * industry sheet, and tapping the "Software" chip and then the sheet's end action button leaves a
 * single MSFT row and a pill named "Software". The helpers lay out a list to find the holder
 * containing a text, search a view subtree for an exact TextView text, and search fragment trees.
 */
package zenralio.activity.screenersv2.industry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.bridge.SessionManager;
import zenralio.activity.login.LoginTestSupport;
import zenralio.activity.screenersv2.ScreenerActivity;
import zenralio.activity.screenersv2.ScreenerActivityTest;
import zenralio.app.R;

/**
 * Industry: the results page's "Industries" pill opens the industry sheet with the server's
 * sectors; picking an industry of a sector and Done lists that industry's stocks only, under a pill
 * named after it.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenerIndustrySelectorTest {

    @After
    public void tearDown() {
        SessionManager.instance().logout();
    }

    @Test
    public void anIndustryPickedInTheSheetListsItsStocks() throws Exception {
        final ScreenerActivity screener = ScreenerActivityTest.openScreenerAsTheWatchlistMenuDoes();
        // The four rows of the first screener must be listed before the pills are used.
        assertTrue(LoginTestSupport.waitFor(() -> ScreenerActivityTest.rows(screener) != null && ScreenerActivityTest.rows(screener).size() == 4));
        final RecyclerView pills = screener.findViewById(R.id.rvScannerSelector);
        // holderView lays out the pill list itself, so the "Industries" holder exists before the
        // click.
        holderView(pills, "Industries").performClick();

        assertTrue(LoginTestSupport.waitFor(() -> find(screener.getSupportFragmentManager(), ScreenerIndustrySelectorBottomSheetDialogFragment.class) != null));
        shadowOf(Looper.getMainLooper()).idle();
        // The sheet is found through the fragment tree; idling first lets requireView find its
        // view created.
        final View sheet = find(screener.getSupportFragmentManager(), ScreenerIndustrySelectorBottomSheetDialogFragment.class).requireView();
        final RecyclerView sectors = sheet.findViewById(R.id.rvIndustry);
        // every sector starts opened with its industries as chips (a tap on the sector's row closes
        // it); the list comes in after the adapter's diff on a background thread
        assertTrue(LoginTestSupport.waitFor(() -> holderView(sectors, "Software") != null));
        // Checked without waiting, since the list that already holds "Software" has just been laid
        // out.
        assertTrue(holderView(sectors, "Technology") != null);
        // The click goes to the chip's own TextView, not to the holder's root, because a tap on
        // the sector's row closes the sector.
        textView(holderView(sectors, "Software"), "Software").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The end action button of the sheet applies the pick, as Done.
        sheet.findViewById(R.id.bottom_sheet_action_button_end).performClick();

        assertTrue(LoginTestSupport.waitFor(() -> ScreenerActivityTest.rows(screener) != null && ScreenerActivityTest.rows(screener).size() == 1
                && "MSFT".equals(ScreenerActivityTest.firstSymbol(screener))));
        // Idling lets the pill list rebind before the pill named after the industry is looked for.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(holderView(pills, "Software") != null);
    }

    /** The shown item of the list that holds the text. */
    private static View holderView(RecyclerView list, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 2000, 3000);
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            final RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null && textView(holder.itemView, text) != null) {
                return holder.itemView;
            }
        }
        return null;
    }

    /**
     * Depth-first search: the view itself is tested before its children, and null is returned when
     * nothing in the subtree matches.
     */
    private static View textView(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            final View found = textView(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Each fragment is tested before its child manager is searched, so the first instance found in
     * depth-first order is returned, or null.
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
