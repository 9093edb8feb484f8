/*
 * Represents an industry list row that holds a group's industries and the selected filter value,
 * which may be null, and reports the INDUSTRY_LIST type.
 */
package zenralio.activity.screenersv2.industry

data class IndustryListItem(
    @get:JvmName("id") val id: String,
    val groupId: String,
    val selectedIndustryFilterValue: String?,
    val industryList: List<Industry>
) : IScreenerIndustryItem {

    override fun getId(): String = id

    /**
     * Pairs the name shown for an industry with the value used as its filter.
     */
    data class Industry(val name: String, val filterValue: String)

    override fun getItemType(): IScreenerIndustryItem.ItemType
        = IScreenerIndustryItem.ItemType.INDUSTRY_LIST
}
