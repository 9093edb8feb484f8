package zenralio.activity.screenersv2

/**
 * Pager item for the saved selvetro page; its name is not passed to the fragment.
 */
class SavedSelvetroPagerItem(@get:JvmName("name") val name: String) : IScreenerPagerItem {

    override fun getName(): String = name

	override fun getItemType(): IScreenerPagerItem.ItemType
		= IScreenerPagerItem.ItemType.SAVED_SELVETRO
}
