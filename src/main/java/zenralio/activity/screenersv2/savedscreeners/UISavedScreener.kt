package zenralio.activity.screenersv2.savedscreeners

import selvetro.ScreenerType

/**
 * One saved screener row: its server id, its name and its type (UNKNOWN until its details arrive).
 */
data class UISavedScreener(
    @get:JvmName("id") val id: String,
    val name: String,
    val screenerType: ScreenerType
) : ISavedScreenerItem {

    override fun getId(): String = id

    override fun getItemType(): ISavedScreenerItem.ItemType = ISavedScreenerItem.ItemType.SAVED_SCREENER
}
