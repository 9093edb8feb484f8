package app.screener.state

import androidx.recyclerview.widget.DiffUtil
import zenralio.activity.screenersv2.list.IScreenerListItem

/** Rows of the screener result table are the same row when their ids match. */
object ScreenerRowDiffCallback : DiffUtil.ItemCallback<IScreenerListItem>() {
    override fun areItemsTheSame(oldItem: IScreenerListItem, newItem: IScreenerListItem): Boolean =
        oldItem.id == newItem.id && oldItem.itemType == newItem.itemType

    override fun areContentsTheSame(oldItem: IScreenerListItem, newItem: IScreenerListItem): Boolean = oldItem == newItem
}
