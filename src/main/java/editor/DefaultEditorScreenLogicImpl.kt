/*
 * Keeps an editable in-memory list of editor items and reports each change to a registered
 * listener so a view can refresh. A removal stores the removed item with its index so one undo can
 * put it back, and asks the listener to offer an undo snackbar when the item has a name. Moves are
 * bounds-checked. The movable and removable flags apply to every position alike.
 */
package editor

import zenralio.shared.ui.defaulteditorscreen.IDefaultEditorScreenItem
import utils.ViewInflater

class DefaultEditorScreenLogicImpl(
    initialEditorItemList: List<IDefaultEditorScreenItem>,
    private val removable: Boolean,
    private val movable: Boolean
) : DefaultEditorScreenLogic {
    /**
     * Only the latest removal is kept. A second remove() overwrites it, so only that item can be
     * restored.
     */
    private var pendingRemoval: Pair<Int, IDefaultEditorScreenItem>? = null

    private var listener: DefaultEditorScreenListener? = null

    /**
     * The list is copied, so the caller's list is not mutated. getItems() hands out this live list
     * until setItems() replaces it.
     */
    private var items = initialEditorItemList.toMutableList()

    override fun clearListener() {
        this.listener = null
    }

    override fun getItems(): List<IDefaultEditorScreenItem> {
        return items
    }

    override fun restoreRemovedItem() {
        // Example: with [A,B,C], remove(1) leaves [A,C] and (1,B) pending. Restoring reinserts B
        // at index 1 and reports an insert at 1.
        pendingRemoval?.also { (index, item) ->
            items.add(index, item)
            listener?.onItemInserted(index)
        }
        pendingRemoval = null
    }

    override fun setItems(editorItemList: List<IDefaultEditorScreenItem>) {
        items = editorItemList.toMutableList()
        listener?.notifyDataSetChanged()
    }

    override fun isMovable(position: Int) = movable

    override fun setListener(fragmentLogic: DefaultEditorScreenListener) {
        this.listener = fragmentLogic
    }

    override fun moveItem(fromPosition: Int, toPosition: Int): Boolean {
        var handled = false
        // If either position is out of range, the method returns false without touching the list
        // or notifying the listener.
        if ((fromPosition in items.indices) && (toPosition in items.indices)) {
            ViewInflater.moveListItem(items, fromPosition, toPosition)
            listener?.onItemMoved(fromPosition, toPosition)
            handled = true
        }
        return handled
    }

    override fun isRemovable(position: Int) = removable

    override fun remove(position: Int) {
        if (position in items.indices) {
            // The removal is recorded even when the item has no name, so it stays restorable
            // without a snackbar.
            val item = items.removeAt(position)
            pendingRemoval = position to item
            listener?.run {
                onItemRemoved(position)
                item.getItemName()?.also {
                    showUndoSnackbar(it)
                }
            }
        }
    }
}
