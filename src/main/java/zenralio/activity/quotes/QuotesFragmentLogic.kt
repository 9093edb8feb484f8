/*
 * Collects behaviour shared by quotes fragments that read their settings from arguments. It
 * obtains the search subscription, finishes the host activity after navigation, filters row
 * clicks, and redraws rows when company logos load. registerLogoListener sets showLogos and should
 * be paired with unregisterLogoListener so the loader drops its reference to the listener.
 */
package zenralio.activity.quotes

import androidx.recyclerview.widget.RecyclerView

import zenralio.shared.logos.CompanyLogoLoader
import control.AppConfig
import quotemodel.QuoteRow
import remotefileloader.RemoteFileLoader

class QuotesFragmentLogic(val fragment: BaseQuotesFragment<*>) {
    var showLogos = false
        private set

    // Redraws the rows once a company logo has been loaded
    private val logoListener = RemoteFileLoader.LoadCallback { _, _ ->
        fragment.currentAdapter?.notifyDataSetChanged()
    }

    /**
     * Reuses a located subscription or creates one with the layout id. Either way, restoreState
     * reapplies the arguments on each call.
     */
    fun obtainSubscription(): QuotesSearchSubscription
            = (fragment.locateSubscription()
                as QuotesSearchSubscription?
                ?: QuotesSearchSubscription(fragment.createSubscriptionKey(), fragment.arguments?.getString("zenralio.layout_id"))
            ).also{
                it.restoreState(fragment.arguments)
            }

    fun finishActivityUnlessKept() {
        if (!fragment.requireArguments().getBoolean("zenralio.quotes.KEEP_ACTIVITY", false))
            fragment.activity?.finish()
    }

    fun handleRowClick(position: Int, adapter: RecyclerView.Adapter<*>, function: Function2<Int, RecyclerView.Adapter<*>, Unit>) {
        // If no row exists at the position, the click is dropped.
        val row = (adapter as QuotesRowAdapter).rowAt(position) as QuoteRow? ?: return
        // With features enabled, clicks on fake rows are not forwarded. With features disabled,
        // every row click is forwarded.
        if (!AppConfig.instance().features().isEnabled() || !row.isFake())
            function.invoke(position, adapter)
    }

    fun registerLogoListener() {
        // A missing "zenralio.show_logos" argument reads as false, so no listener is added.
        showLogos = fragment.requireArguments().getBoolean("zenralio.show_logos")
        if(showLogos)
            CompanyLogoLoader.getInstance().addListener(logoListener)
    }

    /**
     * Removal runs whether or not registerLogoListener added the listener.
     */
    fun unregisterLogoListener() {
        CompanyLogoLoader.getInstance().removeListener(logoListener)
    }
}
