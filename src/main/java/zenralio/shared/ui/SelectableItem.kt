/*
 * Model for one row of a selectable list, with a DiffUtil callback that lets list adapters tell
 * moved rows from updated ones. For diffing, identity is localId alone, while content comparison,
 * equals and hashCode cover the other fields as well. isSelected is mutable, so changing it on an
 * item already held in a hashed collection changes that item's hash.
 */
package zenralio.shared.ui

import androidx.recyclerview.widget.DiffUtil

class SelectableItem(
    val localId: String,
    val title: String,
    val isSelectable: Boolean,
    var isSelected: Boolean,
) {
    /**
     * areItemsTheSame compares localId, so a changed title or selection counts as a content
     * change of the same item.
     */
    object ItemDiffCallback : DiffUtil.ItemCallback<SelectableItem>() {
        override fun areItemsTheSame(oldItem: SelectableItem, newItem: SelectableItem): Boolean {
            return oldItem.localId == newItem.localId
        }

        /**
         * Covers the same fields as equals apart from localId, so for two items with the same
         * localId it gives the same answer as equals.
         */
        override fun areContentsTheSame(oldItem: SelectableItem, newItem: SelectableItem): Boolean {
            return oldItem.title == newItem.title &&
                    oldItem.isSelected == newItem.isSelected &&
                    oldItem.isSelectable == newItem.isSelectable
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SelectableItem) return false

        if (localId != other.localId) return false
        if (title != other.title) return false
        if (isSelectable != other.isSelectable) return false
        if (isSelected != other.isSelected) return false

        return true
    }

    /**
     * Combines all four properties with the usual multiply-by-31 step, counting a boolean as 1 or
     * 0, so items that are equal always hash alike.
     */
    override fun hashCode(): Int {
        var result = localId.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + (if (isSelectable) 1 else 0)
        result = 31 * result + (if (isSelected) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "SelectableItem(localId=$localId, title=$title, isSelectable=$isSelectable, isSelected=$isSelected)"
    }
}
