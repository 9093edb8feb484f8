package app.fullscreen

import androidx.recyclerview.widget.DiffUtil
import zenralio.shared.ui.calraria.celladapter.ITableCell

/**
 * Diff rules of the table cells: a cell is the same item when its id matches, and unchanged when
 * it is equal (the cells are data classes).
 */
object DiffCallback {
    @JvmField
    val ITEM_CALLBACK: DiffUtil.ItemCallback<ITableCell> = object : DiffUtil.ItemCallback<ITableCell>() {
        override fun areItemsTheSame(oldItem: ITableCell, newItem: ITableCell): Boolean =
            oldItem.id == newItem.id && oldItem.itemType == newItem.itemType

        override fun areContentsTheSame(oldItem: ITableCell, newItem: ITableCell): Boolean = oldItem == newItem
    }
}
