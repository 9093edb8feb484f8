/*
 * Sets up RecyclerViews either as a full-screen row list or as a regular table with a
 * frozen-column shadow. It also tracks which id the current list belongs to. submitIfChanged
 * remembers the last id and empties the adapter's list only when a different id arrives. Both bind
 * methods set the layout manager and the adapter and turn off item animations.
 */
package calraria

import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import zenralio.shared.ui.calraria.FullScreenTableRowLayoutManager
import zenralio.shared.ui.calraria.TableRowLayoutManager
import app.fullscreen.FullScreenItemAdapter

class CalraRiaBinder() {

    /**
     * Null until the first submitIfChanged call, so the first id bound always clears the list.
     */
    private var currentId: String? = null

    // Clears the adapter's rows when a different id gets bound
    fun submitIfChanged(
        id: String,
        listAdapter: ListAdapter<*, *>
    ) {
        if (currentId != id) {
            currentId = id
            listAdapter.submitList(null)
        }
    }

    fun bindFullScreenRows(
        recyclerView: RecyclerView,
        fullScreenRowAdapter: FullScreenItemAdapter,
        calraRiaFragmentLogic: CalraRiaFragmentLogic,
    ) {
        recyclerView.layoutManager = FullScreenTableRowLayoutManager(calraRiaFragmentLogic, recyclerView.context)
        recyclerView.adapter = fullScreenRowAdapter
        recyclerView.itemAnimator = null
    }

    fun bindTableRows(
        recyclerView: RecyclerView,
        listAdapter: ListAdapter<*, *>,
        calraRiaFragmentLogic: CalraRiaFragmentLogic,
        sharedViewPool: RecyclerView.RecycledViewPool,
    ) {
        recyclerView.layoutManager = TableRowLayoutManager(calraRiaFragmentLogic)
        recyclerView.adapter = listAdapter
        recyclerView.itemAnimator = null
        // A shared pool lets sibling tables reuse each other's row views instead of inflating
        // their own.
        recyclerView.setRecycledViewPool(sharedViewPool)
        recyclerView.setHasFixedSize(true)
        recyclerView.addItemDecoration(FrozenColumnShadowDecoration(calraRiaFragmentLogic, recyclerView.context))
        // Keeps up to 20 off-screen rows bound and ready, well above RecyclerView's default cache
        // of 2.
        recyclerView.setItemViewCacheSize(20)
    }
}
