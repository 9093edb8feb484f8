package layoutdebug

import androidx.recyclerview.widget.DiffUtil
import zenralio.activity.layoutmanager.debug.ILayoutManagerDebugHeaderCell

/** Header cells are the same item when their ids match, and unchanged when they are equal. */
object HeaderDiffCallbacks {
    @JvmField
    val callback: DiffUtil.ItemCallback<ILayoutManagerDebugHeaderCell> =
        object : DiffUtil.ItemCallback<ILayoutManagerDebugHeaderCell>() {
            override fun areItemsTheSame(oldItem: ILayoutManagerDebugHeaderCell, newItem: ILayoutManagerDebugHeaderCell): Boolean =
                oldItem.getId() == newItem.getId()

            override fun areContentsTheSame(oldItem: ILayoutManagerDebugHeaderCell, newItem: ILayoutManagerDebugHeaderCell): Boolean =
                oldItem == newItem
        }
}
