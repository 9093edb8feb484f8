package zenralio.activity.screenersv2.criteria

/**
 * Class representing divider item in screener criteria list.
 */
data class DividerItem(override val id: String, val filterId: String) : IScreenerCriteriaItem {

    /**
     * The type is fixed, so the list always renders this as a divider.
     */
    override val itemType: IScreenerCriteriaItem.ItemType
        get() = IScreenerCriteriaItem.ItemType.DIVIDER
}
