package zenralio.activity.screenersv2.industry

/**
 * List row of type INDUSTRY_LIST that holds one group's industries. The selected filter value may
 * be null.
 */
data class IndustryListItem(
    override val id: String,
    val groupId: String,
    val selectedIndustryFilterValue: String?,
    val industryList: List<Industry>
) : IScreenerIndustryItem {

    data class Industry(val name: String, val filterValue: String)

    override val itemType: IScreenerIndustryItem.ItemType
        get() = IScreenerIndustryItem.ItemType.INDUSTRY_LIST
}
