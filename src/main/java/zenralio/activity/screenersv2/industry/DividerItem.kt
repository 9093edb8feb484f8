/*
 * Represents a divider row in the industry list that carries only its id and reports the DIVIDER
 * item type.
 */
package zenralio.activity.screenersv2.industry

data class DividerItem(@get:JvmName("id") val id: String) : IScreenerIndustryItem {

    override fun getId(): String = id

    override fun getItemType(): IScreenerIndustryItem.ItemType
        = IScreenerIndustryItem.ItemType.DIVIDER

}
