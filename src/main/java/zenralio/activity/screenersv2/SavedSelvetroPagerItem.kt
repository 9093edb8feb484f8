package zenralio.activity.screenersv2

/**
 * Pager item for the saved selvetro page; its name is not passed to the fragment.
 */
class SavedSelvetroPagerItem(override val name: String) : IScreenerPagerItem {

	override val itemType: IScreenerPagerItem.ItemType
		get() = IScreenerPagerItem.ItemType.SAVED_SELVETRO
}
