/*
 * Vertical LinearLayoutManager that runs the normal vertical scroll, then calls offsetChanged() on
 * the horizontal offset provider taken from the fragment logic.
 */
package zenralio.shared.ui.calraria

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import calraria.CalraRiaFragmentLogic

class TableContainerLayoutManager(calraRiaFragmentLogic: CalraRiaFragmentLogic, context: Context) : LinearLayoutManager(context, VERTICAL, false) {
    private val tableHorizontalOffsetProvider = calraRiaFragmentLogic.tableHorizontalOffsetProvider()
    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        val scroll = super.scrollVerticallyBy(dy, recycler, state)
        // This runs after super, so rows have already moved when offsetChanged() fires, and it
        // fires even when nothing was consumed; the consumed distance is returned unchanged.
        tableHorizontalOffsetProvider.offsetChanged()
        return scroll
    }
}
