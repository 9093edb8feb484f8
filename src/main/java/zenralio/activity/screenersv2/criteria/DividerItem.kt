package zenralio.activity.screenersv2.criteria

/**
 * Class representing divider item in screener criteria list.
 */
data class DividerItem(@get:JvmName("id") val id: String, val filterId: String) : IScreenerCriteriaItem {

    override fun getId(): String = id

    /**
     * The type is fixed, so the list always renders this as a divider.
     */
    override fun getItemType(): IScreenerCriteriaItem.ItemType
        = IScreenerCriteriaItem.ItemType.DIVIDER
}
