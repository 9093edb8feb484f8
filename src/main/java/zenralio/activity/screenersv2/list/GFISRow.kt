/*
 * A screener list row with an id, shown under the GFIS_ROW item type.
 */
package zenralio.activity.screenersv2.list

data class GFISRow(@get:JvmName("id") val id: String) : IScreenerListItem {

    override fun getId(): String = id

    override fun getItemType() = IScreenerListItem.ItemType.GFIS_ROW

}
