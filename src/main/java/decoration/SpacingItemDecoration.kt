package decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Adds the gap the provider gives after each item of a list, on the list's main axis (after the
 * item in reading direction for horizontal lists).
 */
class SpacingItemDecoration(
    private val spacingProvider: SpacingProvider,
    private val adapter: RecyclerView.Adapter<*>,
    private val recyclerView: RecyclerView
) : RecyclerView.ItemDecoration() {

    interface SpacingProvider {
        fun spacingAfter(i: Int): Int
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION || position >= adapter.itemCount) return
        val spacing = spacingProvider.spacingAfter(position)
        val layoutManager = recyclerView.layoutManager
        val vertical = layoutManager is LinearLayoutManager && layoutManager.orientation == RecyclerView.VERTICAL
        if (vertical) {
            outRect.bottom = spacing
        } else if (parent.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            outRect.left = spacing
        } else {
            outRect.right = spacing
        }
    }
}
