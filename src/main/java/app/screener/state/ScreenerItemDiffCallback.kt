package app.screener.state

import androidx.recyclerview.widget.DiffUtil

/** Screener pills are the same pill when their ids match. */
object ScreenerItemDiffCallback : DiffUtil.ItemCallback<SelectableScreenerItem>() {
    override fun areItemsTheSame(oldItem: SelectableScreenerItem, newItem: SelectableScreenerItem): Boolean = oldItem.id == newItem.id

    override fun areContentsTheSame(oldItem: SelectableScreenerItem, newItem: SelectableScreenerItem): Boolean = oldItem == newItem
}
