/*
 * Lays out a header RecyclerView with TableRowLayoutManager over five text cells. The cell widths
 * and the horizontal offset come from a CalraRiaFragmentLogic built on five column widths of 100,
 * a view width of 200 and one pinned column. The tests scroll the header with scrollBy, then read
 * both the logic's offset and each cell's left edge, so they check that the layout manager and the
 * shared logic agree. m_list is only passed to the logic and is never laid out.
 */
package zenralio.shared.ui.calraria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import calraria.CalraRiaFragmentLogic;
import calraria.ColumnWidthData;

/**
 * The table rows lay out their columns by the shared column widths; scrolling one row moves every
 * row, the frozen column stays in place, and the scroll stops at the table's ends.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TableRowLayoutManagerTest {
    /**
     * Used both as the logic's view width and to measure the header; the scroll limit of 300
     * asserted below depends on both being 200.
     */
    private static final int WIDTH = 200;

    private RecyclerView m_header;
    private RecyclerView m_list;
    private CalraRiaFragmentLogic m_logic;

    @Before
    public void setUp() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        m_header = new RecyclerView(activity);
        m_list = new RecyclerView(activity);
        // Five columns of 100 give a content width of 500.
        final ColumnWidthData widths = new ColumnWidthData(Arrays.asList(100, 100, 100, 100, 100), false, false);
        m_logic = new CalraRiaFragmentLogic(m_list, m_header, WIDTH, widths, null);
        // Column 0 is frozen, so its left edge stays at 0 whatever the offset.
        m_logic.setPinnedColumnCount(1);
        m_header.setLayoutManager(new TableRowLayoutManager(m_logic));
        m_header.setAdapter(new CellsAdapter(5));
        // The layout manager creates no child views until the header has been measured and laid
        // out, so findViewByPosition would return null before this.
        layout(m_header);
    }

    /**
     * Measures exactly WIDTH by 40 and places the view at the origin, as a parent would.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, WIDTH, 40);
    }

    private int leftOf(int column) {
        final View view = m_header.getLayoutManager().findViewByPosition(column);
        // A column scrolled fully out of view has no view, so this fails with the column's number
        // instead of a NullPointerException.
        assertNotNull("column " + column + " laid out", view);
        return view.getLeft();
    }

    @Test
    public void columnsFollowWidthsAndScrollTogether() {
        assertEquals(0, leftOf(0));
        assertEquals(100, leftOf(1));
        // The cell is WRAP_CONTENT yet comes out 100 wide, so its width is taken from the column
        // widths and not from its text.
        assertEquals(100, m_header.getLayoutManager().findViewByPosition(1).getWidth());

        // Scrolling right by 150 stores the offset as -150, the negative of the distance scrolled.
        m_header.scrollBy(150, 0);

        assertEquals(-150, m_logic.getHorizontalOffset());
        // the frozen first column stays, the others move left by 150
        assertEquals(0, leftOf(0));
        // Column 2 starts at 200 and column 3 at 300; minus 150 they sit at 50 and 150.
        assertEquals(50, leftOf(2));
        assertEquals(150, leftOf(3));
    }

    @Test
    public void scrollStopsAtTheTableEnds() {
        // Scrolling left from the start is clamped, so the offset stays at 0.
        m_header.scrollBy(-50, 0);
        assertEquals(0, m_logic.getHorizontalOffset());

        m_header.scrollBy(1000, 0);
        // 5 columns of 100 in a 200 wide view scroll by at most 300
        assertEquals(-300, m_logic.getHorizontalOffset());
        // At offset -300, column 4 starts at 400 - 300 = 100 and ends at 200, the view's right
        // edge.
        assertEquals(100, leftOf(4));

        // scrollToBeginning sets the offset back to 0 and lays the cells out again, so column 1 is
        // back at 100.
        m_logic.scrollToBeginning();
        assertEquals(0, m_logic.getHorizontalOffset());
        assertEquals(100, leftOf(1));
    }

    /**
     * Supplies plain TextViews labelled c0 to c4; their size is left to the layout manager.
     */
    private static final class CellsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final int m_count;

        CellsAdapter(int count) {
            m_count = count;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            final TextView cell = new TextView(parent.getContext());
            cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return new RecyclerView.ViewHolder(cell) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText("c" + position);
        }

        @Override
        public int getItemCount() {
            return m_count;
        }
    }
}
