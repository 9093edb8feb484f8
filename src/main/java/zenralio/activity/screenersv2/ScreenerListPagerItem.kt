package zenralio.activity.screenersv2

/**
 * Pager item whose name is passed to ScreenerListFragment when its page is created.
 */
class ScreenerListPagerItem(override val name: String) : IScreenerPagerItem {

	override val itemType: IScreenerPagerItem.ItemType
		get() = IScreenerPagerItem.ItemType.SCREENER_LIST
}
