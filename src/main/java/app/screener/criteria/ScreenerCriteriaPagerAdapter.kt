/*
 * Supplies one criteria list fragment per group name to a ViewPager2. The page count equals the
 * size of the name list, and each page's fragment is created from the name at that position.
 */
package app.screener.criteria

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import zenralio.activity.screenersv2.criteria.list.ScreenerCriteriaListFragment

class ScreenerCriteriaPagerAdapter(
    fragment: Fragment,
    private val groupNameList: List<String>,
) : FragmentStateAdapter(fragment) {
    override fun createFragment(position: Int): ScreenerCriteriaListFragment {
        return ScreenerCriteriaListFragment.newInstance(groupNameList[position])
    }

    override fun getItemCount(): Int {
        return groupNameList.size
    }
}
