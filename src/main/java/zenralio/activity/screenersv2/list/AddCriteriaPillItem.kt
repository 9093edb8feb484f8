package zenralio.activity.screenersv2.list

/**
 * The ADD_CRITERIA type makes the adapter create an AddCriteriaHolder, which reads nothing from
 * this item.
 */
data class AddCriteriaPillItem(override val id: String) : IScreenerCriteriaPillItem {

    override fun getItemType() = IScreenerCriteriaPillItem.ItemType.ADD_CRITERIA

}
