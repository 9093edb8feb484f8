/*
 * Names a screener list page; the pager adapter passes this name to the list fragment it creates
 * for the page.
 */
package zenralio.activity.screenersv2

class ScreenerListPagerItem(@get:JvmName("name") val name: String) : IScreenerPagerItem {

    override fun getName(): String = name

	override fun getItemType(): IScreenerPagerItem.ItemType
		= IScreenerPagerItem.ItemType.SCREENER_LIST
}
