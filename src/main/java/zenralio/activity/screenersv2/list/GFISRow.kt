package zenralio.activity.screenersv2.list

/**
 * Holds only an id; its row type is always GFIS_ROW.
 */
data class GFISRow(override val id: String) : IScreenerListItem {

    override fun getItemType() = IScreenerListItem.ItemType.GFIS_ROW

}
