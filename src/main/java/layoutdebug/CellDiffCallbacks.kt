package layoutdebug

import androidx.recyclerview.widget.DiffUtil
import zenralio.activity.layoutmanager.debug.ILayoutManagerDebugCell

/** Cells are the same item when their ids match, and unchanged when they are equal. */
object CellDiffCallbacks {
    @JvmField
    val callback: DiffUtil.ItemCallback<ILayoutManagerDebugCell> =
        object : DiffUtil.ItemCallback<ILayoutManagerDebugCell>() {
            override fun areItemsTheSame(oldItem: ILayoutManagerDebugCell, newItem: ILayoutManagerDebugCell): Boolean =
                oldItem.getId() == newItem.getId()

            override fun areContentsTheSame(oldItem: ILayoutManagerDebugCell, newItem: ILayoutManagerDebugCell): Boolean =
                oldItem == newItem
        }
}
