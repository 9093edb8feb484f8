package screenerdata

import androidx.recyclerview.widget.DiffUtil
import zenralio.activity.screenersv2.savedscreeners.modify.IModifyScreenerItem

/** Rows of the modify-screener list are the same row when their ids match, unchanged when equal. */
object ModifyItemDiffCallback : DiffUtil.ItemCallback<IModifyScreenerItem>() {
    override fun areItemsTheSame(oldItem: IModifyScreenerItem, newItem: IModifyScreenerItem) = oldItem.id == newItem.id

    @android.annotation.SuppressLint("DiffUtilEquals")
    override fun areContentsTheSame(oldItem: IModifyScreenerItem, newItem: IModifyScreenerItem) = oldItem == newItem
}
