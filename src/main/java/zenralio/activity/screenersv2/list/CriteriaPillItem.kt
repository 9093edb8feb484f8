package zenralio.activity.screenersv2.list

/**
 * A chosen criterion shown as a removable pill: the criterion's filter id and its label.
 */
data class CriteriaPillItem(@get:JvmName("id") val id: String, private val label: String) : IScreenerCriteriaPillItem {

    override fun getId(): String = id

    fun label(): String = label

    override fun getItemType() = IScreenerCriteriaPillItem.ItemType.CRITERIA
}
