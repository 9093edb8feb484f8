package zenralio.impact.search.scanner

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.contracts2.SecurityType
import zenralio.app.R

/**
 * The pages under the impact search field: the contract list (recent searches, else popular
 * companies). No instrument scanner page (ScannerType) is shown here: ScannerInstrumentsSubscription
 * takes its host for a ScannerInstrumentsActivity, so the scanner opens as that screen (see
 * AScannerType.STOCK_SCANNER) and positionFor gives the list for every type.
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
