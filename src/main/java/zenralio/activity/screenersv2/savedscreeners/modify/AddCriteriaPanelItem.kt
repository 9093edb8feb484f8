/*
 * Modify-screener list item of type ADD_CRITERIA_PANEL carrying an id and a multi-sort flag.
 */
package zenralio.activity.screenersv2.savedscreeners.modify

/**
 * JvmName renames the property getter so it does not clash with the getId() override on the JVM.
 */
data class AddCriteriaPanelItem(@get:JvmName("id") val id: String,
                                val isMultiSortEnabled: Boolean) : IModifyScreenerItem {

    override fun getId(): String = id
    override fun getItemType() = IModifyScreenerItem.ItemType.ADD_CRITERIA_PANEL
}
