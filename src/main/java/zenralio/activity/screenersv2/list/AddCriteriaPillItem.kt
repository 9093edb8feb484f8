/*
 * A criteria-pill entry with an id that shows up as the add-criteria pill.
 */
package zenralio.activity.screenersv2.list

data class AddCriteriaPillItem(@get:JvmName("id") val id: String) : IScreenerCriteriaPillItem {

    override fun getId(): String = id

    override fun getItemType() = IScreenerCriteriaPillItem.ItemType.ADD_CRITERIA

}
