/*
 * Reserves a gap under every row in getItemOffsets, then onDrawOver paints a strip of the same
 * height into each gap, so both methods must use m_height.
 */
package zenralio.shared.ui.table;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The thin divider line under each row of a table list.
 */
public class TableItemDecoration extends RecyclerView.ItemDecoration {
    private final Paint m_paint = new Paint();
    private final int m_height;

    public TableItemDecoration(Context context) {
        m_paint.setColor(Color.argb(0x1F, 0, 0, 0));
        // One dp rounded to whole pixels, never below 1: a density of 0.75 gives 1 px, and 2.625
        // gives 3 px.
        m_height = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, m_height);
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            final View child = parent.getChildAt(i);
            // Adding the translation keeps the line under a row while it moves in an animation.
            final float top = child.getBottom() + child.getTranslationY();
            canvas.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + m_height, m_paint);
        }
    }
}
