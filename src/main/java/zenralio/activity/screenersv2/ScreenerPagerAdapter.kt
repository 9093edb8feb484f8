/*
 * Feeds a ViewPager2 from a fixed list of pager items and builds one fragment per position, chosen
 * by the item's type. Saved-selvetro pages get a fragment that does not receive the item's name,
 * while screener-list pages are given it.
 */
package zenralio.activity.screenersv2

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.adapter.FragmentViewHolder

import zenralio.activity.screenersv2.list.ScreenerListFragment
import zenralio.activity.screenersv2.savedscreeners.SavedSelvetroFragment

class ScreenerPagerAdapter(
	fragment: Fragment,
	val itemList: List<IScreenerPagerItem>
) : FragmentStateAdapter(fragment) {

	override fun onBindViewHolder(
		holder: FragmentViewHolder,
		position: Int,
		payloads: List<Any>
	) {
		super.onBindViewHolder(holder, position, payloads)
	}

	override fun createFragment(position: Int): Fragment {
		val item = itemList[position]
		// This when is returned as a value, so it must cover every ItemType; a new type will not
		// compile until a fragment is chosen for it.
		return when (item.itemType) {
			IScreenerPagerItem.ItemType.SAVED_SELVETRO -> SavedSelvetroFragment.createFragment()
			IScreenerPagerItem.ItemType.SCREENER_LIST -> ScreenerListFragment.newInstance(item.name)
		}
	}

	override fun getItemCount(): Int {
		return itemList.size
	}
}
