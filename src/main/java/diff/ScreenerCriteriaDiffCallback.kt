package diff

import androidx.recyclerview.widget.DiffUtil
import zenralio.activity.screenersv2.criteria.IScreenerCriteriaItem

/** Rows of the criteria list are the same row when id and type match. */
object ScreenerCriteriaDiffCallback : DiffUtil.ItemCallback<IScreenerCriteriaItem>() {
    override fun areItemsTheSame(oldItem: IScreenerCriteriaItem, newItem: IScreenerCriteriaItem): Boolean =
        oldItem.id == newItem.id && oldItem.itemType == newItem.itemType

    override fun areContentsTheSame(oldItem: IScreenerCriteriaItem, newItem: IScreenerCriteriaItem): Boolean = oldItem == newItem
}
