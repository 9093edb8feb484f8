/*
 * Gives every grid cell the same inset on all four sides, so two neighbouring cells together leave
 * the full spacing between them.
 */
package mktdata;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/** Even space around the cells of a market data grid. */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int m_spacing;

    public GridSpacingDecoration() {
        this(8);
    }

    public GridSpacingDecoration(int spacing) {
        m_spacing = spacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Half per side by integer division: a spacing of 8 gives 4 on each side, while an odd 7
        // gives 3, so the gaps come out at 6.
        outRect.set(m_spacing / 2, m_spacing / 2, m_spacing / 2, m_spacing / 2);
    }
}
