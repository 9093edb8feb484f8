package layoutdebug

import androidx.recyclerview.widget.DiffUtil
import zenralio.activity.layoutmanager.debug.ILayoutManagerDebugItem

/** Rows are the same item when their ids match, and unchanged when they are equal. */
object RowDiffCallbacks {
    @JvmField
    val callback: DiffUtil.ItemCallback<ILayoutManagerDebugItem> =
        object : DiffUtil.ItemCallback<ILayoutManagerDebugItem>() {
            override fun areItemsTheSame(oldItem: ILayoutManagerDebugItem, newItem: ILayoutManagerDebugItem): Boolean =
                oldItem.getItemType() == newItem.getItemType() && oldItem.getId() == newItem.getId()

            override fun areContentsTheSame(oldItem: ILayoutManagerDebugItem, newItem: ILayoutManagerDebugItem): Boolean =
                oldItem == newItem
        }
}
