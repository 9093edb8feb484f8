package diff

import androidx.recyclerview.widget.DiffUtil
import zenralio.activity.screenersv2.list.IScreenerCriteriaPillItem

/** Criteria pills are the same pill when id and type match. */
object ItemDiffCallback : DiffUtil.ItemCallback<IScreenerCriteriaPillItem>() {
    override fun areItemsTheSame(oldItem: IScreenerCriteriaPillItem, newItem: IScreenerCriteriaPillItem): Boolean =
        oldItem.id == newItem.id && oldItem.itemType == newItem.itemType

    override fun areContentsTheSame(oldItem: IScreenerCriteriaPillItem, newItem: IScreenerCriteriaPillItem): Boolean = oldItem == newItem
}
