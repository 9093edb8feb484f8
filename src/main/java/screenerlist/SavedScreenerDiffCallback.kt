package screenerlist

import androidx.recyclerview.widget.DiffUtil
import zenralio.activity.screenersv2.savedscreeners.ISavedScreenerItem

/**
 * Rows are the same item when their ids match; their contents match when the items are equal.
 */
object SavedScreenerDiffCallback : DiffUtil.ItemCallback<ISavedScreenerItem>() {
    override fun areItemsTheSame(oldItem: ISavedScreenerItem, newItem: ISavedScreenerItem): Boolean =
        oldItem.id == newItem.id

    override fun areContentsTheSame(oldItem: ISavedScreenerItem, newItem: ISavedScreenerItem): Boolean =
        oldItem == newItem
}
