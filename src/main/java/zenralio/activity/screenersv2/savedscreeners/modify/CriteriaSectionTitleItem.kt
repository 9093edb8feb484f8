/*
 * Modify-screener list item of type CRITERIA_SECTION_TITLE, identified only by its id.
 */
package zenralio.activity.screenersv2.savedscreeners.modify

/**
 * JvmName keeps the generated getter from clashing with the overridden getId().
 */
data class CriteriaSectionTitleItem(@get:JvmName("id") val id: String) : IModifyScreenerItem {

    override fun getId(): String = id

    override fun getItemType() : IModifyScreenerItem.ItemType {
        return IModifyScreenerItem.ItemType.CRITERIA_SECTION_TITLE
    }
}
