package zenralio.impact.search.scanner

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.contracts2.SecurityType
import zenralio.app.R

/**
 * The pages under the impact search field: the contract list (recent searches, else popular
 * companies). The instrument scanner pages (ScannerType) need the scanner instruments fragment,
 * which the build does not have yet, so positionFor gives the list for every type.
 */
class QuoteListAndScannerFragmentAdapter(
    private val activity: FragmentActivity,
    private val redirect: Boolean,
    private val requiredSecType: SecurityType,
    private val hasRecents: Boolean
) : FragmentStateAdapter(activity) {

    override fun getItemCount(): Int = 1

    override fun createFragment(position: Int): Fragment {
        val fragment = ImpactQuoteListContainerFragment()
        fragment.arguments = ImpactQuoteListContainerFragment.createArguments(activity.intent.extras ?: Bundle(), false)
        return fragment
    }

    fun getTabTitle(position: Int): Int = if (hasRecents) R.string.IMPACT_RECENTLY_SEARCHED else R.string.IMPACT_POPULAR

    fun positionFor(type: ScannerType?): Int = 0
}
