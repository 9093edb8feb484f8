package zenralio.activity.screenersv2.industry

import androidx.recyclerview.widget.DiffUtil

/** Rows of the industry selector are the same row when id and type match. */
object IndustryItemDiff : DiffUtil.ItemCallback<IScreenerIndustryItem>() {
    override fun areItemsTheSame(oldItem: IScreenerIndustryItem, newItem: IScreenerIndustryItem): Boolean =
        oldItem.id == newItem.id && oldItem.itemType == newItem.itemType

    override fun areContentsTheSame(oldItem: IScreenerIndustryItem, newItem: IScreenerIndustryItem): Boolean = oldItem == newItem
}
