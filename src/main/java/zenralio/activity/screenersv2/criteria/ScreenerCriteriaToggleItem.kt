/*
 * Models one selectable criteria row with its label, optional info text, filter icon state and
 * optional column id; data-class equality compares every field including id, and getItemType tags
 * the row as CRITERIA_TOGGLE.
 */
package zenralio.activity.screenersv2.criteria

/**
 * Data model for screener criteria toggle item in screener criteria list.
 */
data class ScreenerCriteriaToggleItem(
    @get:JvmName("id") val id: String,
    val filterId: String,
    val label: String,
    val infoIconDescription: String?,
    val showFilterIcon: Boolean,
    val isFilterIconSelected: Boolean,
    val isSelected: Boolean,
    val hmdsColumnId: Int?
) : IScreenerCriteriaItem {

    override fun getId(): String = id

    override fun getItemType(): IScreenerCriteriaItem.ItemType
        = IScreenerCriteriaItem.ItemType.CRITERIA_TOGGLE
}
