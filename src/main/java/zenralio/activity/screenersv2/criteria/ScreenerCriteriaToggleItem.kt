package zenralio.activity.screenersv2.criteria

/**
 * Data model for screener criteria toggle item in screener criteria list.
 */
data class ScreenerCriteriaToggleItem(
    override val id: String,
    val filterId: String,
    val label: String,
    val infoIconDescription: String?,
    val showFilterIcon: Boolean,
    val isFilterIconSelected: Boolean,
    val isSelected: Boolean,
    val hmdsColumnId: Int?
) : IScreenerCriteriaItem {

    /**
     * The type is fixed: every instance renders as a criteria toggle, whatever its label or icon
     * flags.
     */
    override val itemType: IScreenerCriteriaItem.ItemType
        get() = IScreenerCriteriaItem.ItemType.CRITERIA_TOGGLE
}
