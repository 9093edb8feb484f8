package zenralio.activity.screenersv2.industry

/**
 * List row of type DIVIDER that carries only its id.
 */
data class DividerItem(override val id: String) : IScreenerIndustryItem {

    override val itemType: IScreenerIndustryItem.ItemType
        get() = IScreenerIndustryItem.ItemType.DIVIDER

}
