/*
 * Checks the table layout-manager debug screen after its first layout pass. The list must hold
 * rows and the header adapter 40 items. Row 0's first cell reads "0-0 " and row 1 is a full-width
 * row. Clicking row 0 raises a toast naming its list position.
 */
package zenralio.activity.layoutmanager.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import zenralio.app.R;

/** The table layout-manager test screen shows its generated rows and reports row clicks. */
@RunWith(RobolectricTestRunner.class)
public class LayoutManagerDebugActivityTest {

    @Test
    public void showsGeneratedRowsAndReportsClicks() {
        final LayoutManagerDebugActivity activity = Robolectric.buildActivity(LayoutManagerDebugActivity.class).setup().get();
        // Idling the main looper lets the RecyclerViews finish their posted layout, so their child
        // views exist when they are looked up.
        shadowOf(Looper.getMainLooper()).idle();

        final RecyclerView list = activity.findViewById(R.id.rvList);
        final RecyclerView header = activity.findViewById(R.id.rvHeader);
        assertTrue("rows shown", list.getChildCount() > 0);
        assertEquals(40, header.getAdapter().getItemCount());

        final View firstRow = list.getLayoutManager().findViewByPosition(0);
        assertNotNull(firstRow);
        final RecyclerView cells = firstRow.findViewById(R.id.rvRow);
        // The cell view is found through the inner row list's layout manager. It is null, and the
        // line throws, if that cell has not been laid out.
        final TextView firstCell = cells.getLayoutManager().findViewByPosition(0).findViewById(R.id.tvCell);
        assertEquals("0-0 ", firstCell.getText().toString());

        // the second item is the full-width row, not a table row
        final View fullRow = list.getLayoutManager().findViewByPosition(1);
        assertNotNull(fullRow.findViewById(R.id.rvFullScreenRow));

        // The click is handled through the looper. The toast text begins with the clicked row's
        // list position, 0 here, and the assertion prints the text on failure.
        firstRow.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Row clicked at list pos: 0"));
    }
}
