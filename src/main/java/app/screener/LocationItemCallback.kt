/*
 * DiffUtil callback for screener location items: two items are the same entry when their codes
 * match, and their contents are unchanged when equals reports them equal, so content checks depend
 * on the item's equals.
 */
package app.screener

import androidx.recyclerview.widget.DiffUtil
import zenralio.activity.screenersv2.location.UIScreenerLocationItem as LocationItem

object LocationItemCallback : DiffUtil.ItemCallback<LocationItem>() {
    override fun areItemsTheSame(oldItem: LocationItem, newItem: LocationItem): Boolean {
        return oldItem.code == newItem.code
    }

    override fun areContentsTheSame(oldItem: LocationItem, newItem: LocationItem): Boolean {
        return oldItem == newItem
    }

}
