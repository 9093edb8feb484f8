/*
 * Adds extra space below the last row of a RecyclerView, sized in pixels from a dimension resource
 * or a raw value.
 */
package zenralio.shared.ui;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.DimenRes;
import androidx.recyclerview.widget.RecyclerView;

public class BottomSpacingDecoration extends RecyclerView.ItemDecoration {

    public final int bottomSpacing;

    public BottomSpacingDecoration(Context context, @DimenRes int dimenResId) {
        this(context.getResources().getDimensionPixelSize(dimenResId));
    }

    public BottomSpacingDecoration(int bottomSpacing) {
        super();
        // Negative sizes are clamped to 0.
        this.bottomSpacing = Math.max(bottomSpacing, 0);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildLayoutPosition(view);
        int lastPosition = (parent.getAdapter() != null)
                ? parent.getAdapter().getItemCount() - 1
                : RecyclerView.NO_POSITION;
        // With 5 items only position 4 gets the spacing. A one-item list gets none because of
        // position > 0. A view not yet laid out reports NO_POSITION and is skipped.
        if(position == lastPosition && position > 0) {
            outRect.set(0, 0, 0, bottomSpacing);
        }
    }
}
