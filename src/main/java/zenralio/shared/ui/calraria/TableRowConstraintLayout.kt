/*
 * Row container that keeps a reference to its inner row RecyclerView, so callers can stop that
 * list's scrolling or cancel an active touch after forcing the row to lay out again. Every
 * intercepted touch event is first passed to this layout's own onTouchEvent before the default
 * interception result is returned.
 */
package zenralio.shared.ui.calraria

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.resources.ids.ViewIds

class TableRowConstraintLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    /**
     * Set in onViewAdded. stopScrolling and cancelTouch fail if called before then, and
     * cancelTouch also requires this list's layout manager to be a TableRowLayoutManager.
     */
    private lateinit var tableRowRecyclerView: RecyclerView
    fun stopScrolling() {
        tableRowRecyclerView.stopScroll()
    }

    /**
     * Built once per instance and reused by every cancelTouch() call; its times come from the wall
     * clock at construction.
     */
    private val cancelEvent = MotionEvent.obtain(
        System.currentTimeMillis(),
        System.currentTimeMillis() + 100, MotionEvent.ACTION_CANCEL, 0f, 0f, 0
    )

    /**
     * Relays out the row, then dispatches a synthetic ACTION_CANCEL event to end any pending touch interaction.
     */
    fun cancelTouch() {
        (tableRowRecyclerView.layoutManager as TableRowLayoutManager).relayout()
        onTouchEvent(cancelEvent)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Lets this layout see every event, including ones later handed to children, before the
        // usual interception decision.
        onTouchEvent(ev)
        return super.onInterceptTouchEvent(ev)
    }

    override fun onViewAdded(child: View?) {
        super.onViewAdded(child)
        // Looked up again each time a child is added; requireViewById throws if no child with this
        // id exists yet.
        tableRowRecyclerView = requireViewById(ViewIds.table_row_recycler_view)
    }
}
