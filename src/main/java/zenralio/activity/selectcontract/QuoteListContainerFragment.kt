/*
 * Shows the recent-contracts list inside a contract-selection screen, using an
 * ImpactSearchSubscription built from the fragment's arguments. loadContracts checks the
 * subscription's filtered records: if there are any, it shows the recents header and replaces the
 * child list frame with a QuotesPredefinedFragment built from the subscription's companies; if
 * there are none, it removes the list and shows the "no recent searches" state. An
 * ActiveQuoteWrapper is created once the view exists and follows the fragment's pause, resume and
 * destroy callbacks. While the wrapper holds a contract, the no-results view stays hidden.
 */
package zenralio.activity.selectcontract

import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentManager
import zenralio.activity.quotes.QuotesPredefinedFragment
import zenralio.app.R
import zenralio.impact.quotes.ImpactQuotesPredefinedFragment
import zenralio.impact.search.ImpactSearchSubscription
import zenralio.shared.activity.base.BaseSubscription
import zenralio.shared.util.BaseUIUtil
import contract.ContractDetailsBuilder
import app.contracts.select.ContractSelectedParcelable
import control.Record
import org.json.JSONException
import app.resources.AndroidResources

class QuoteListContainerFragment : BaseQuoteListContainerFragment() {

    /**
     * The industry filter is off here, and the same value is passed into the subscription when it
     * is created.
     */
    override fun allowIndustryFilter(): Boolean {
        return false
    }

    override fun createSubscription(key: BaseSubscription.SubscriptionKey, vararg extraData: Any?): ImpactSearchSubscription
    {
        // Either argument is null when the arguments bundle or the key is missing, and is passed
        // on to the subscription unchanged.
        val derivativeSecType = arguments?.getString("zenralio.selectcontract.required_derivative_sec_type")
        val requiredConIdEx = arguments?.getString("zenralio.activity.conidExchange")
        return SelectContractSubscription (key, allowIndustryFilter(), derivativeSecType, requiredConIdEx)
    }

    override fun loadMore(industry: String?, listener: ImpactQuotesPredefinedFragment.LoadMoreListener)
    {
    }

    override fun displayContractListFragment(items: List<Record>, cachedQuotes: Boolean)
    {
        // The guard checks the subscription's filtered records, not `items`, so nothing is shown
        // when the filtered list is empty, even if `items` has entries.
        val subscription = getOrCreateSubscription() as ImpactSearchSubscription
        val favoriteQuoteItems = subscription.getFilteredRecords()
        if (favoriteQuoteItems.isEmpty())
            return

        val activity = activity
        // Only a BaseQueryContractActivity that is not finishing gets a list, because its redirect
        // flags are read further down.
        if (activity !is BaseQueryContractActivity || activity.isFinishing)
            return

        m_listLoading.visibility = View.GONE
        m_noResults.visibility = View.GONE


        val contractFragment = QuotesPredefinedFragment()
        val args = Bundle()
        // There is one parcelable per record, in the same order as `items`; a null record still
        // gets a builder with a null conidEx.
        val contractsArray = arrayOfNulls<ContractSelectedParcelable>(items.size)
        for (i in contractsArray.indices) {
            val r: Record? = items[i]
            val data = ContractDetailsBuilder(r?.conidEx())
            data.setRecord(r)
            contractsArray[i] = ContractSelectedParcelable(data)
        }
        args.putParcelableArray("zenralio.quotes.contracts", contractsArray)
        args.putString("zenralio.quotes.pageName", "")
        args.putString("zenralio.layout_id", "RECENT_CONTRACTS")
        args.putBoolean("zenralio.gfis_data_in_use", false)
        // This assumes the subscription field is already set; if it is null, `!!` throws a
        // NullPointerException.
        val sub = this.subscription!! as ImpactSearchSubscription
        args.putString("impact.search.industry_code", sub.query)

        // Redirect is true when the activity either returns on exit or has a redirect of its own.
        val shouldRedirectOnExit = activity.returnOnExit || activity.hasRedirect()

        args.putBoolean("zenralio.selectcontract.redirect", shouldRedirectOnExit)
        args.putBoolean("zenralio.show_logos", true)

        contractFragment.arguments = args
        // Selections in the child list come back to this fragment through onQuoteSelected.
        contractFragment.setOnImpactQuotesPredefinedFragmentListener(this)
        val fm: FragmentManager  = this.childFragmentManager
        val ft = fm.beginTransaction()
        ft.replace(R.id.contract_list_fragment_frame, contractFragment)
        // commitNow runs the replacement synchronously, so any previous child list is gone before
        // this method returns.
        ft.commitNow()
    }

    override fun loadContracts (view: View)
    {
        val subscription = getOrCreateSubscription() as ImpactSearchSubscription
        val favoriteQuoteItems = subscription.getFilteredRecords()
        // This uses the same filtered-records check as displayContractListFragment, so the list
        // path and its guard agree.
        if (favoriteQuoteItems.isNotEmpty())
        {
            this.showRecents()
            this.displayContractListFragment(subscription.getCompanies(), true)
        }
        else
        {
            //Let's make sure this view is populated since we have no quotes.
            onAllQuotesInvalidated()
        }
    }

    override fun onAllQuotesInvalidated()
    {
        // The old list is removed before the empty state is shown, so both never appear together.
        removeContractListFragment()
        showNoRecents()
    }

    override fun onQuoteSelected(record: Record)
    {
        val activity = activity
        // Only a QueryContractActivity host acts on a selection; any other host ignores it.
        if (activity is QueryContractActivity)
        {
            activity.searchForContract(record)
        }
    }

    override fun layoutRes(): Int
    {
        return R.layout.quote_list_container_fragment
    }

    @Throws(JSONException::class)
    override fun onViewCreatedGuarded(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedGuarded(view, savedInstanceState)
        // The wrapper binds to the active-quote container after super has set up the view, and is
        // replaced each time the view is created.
        activeQuoteWrapper = ActiveQuoteWrapper(view.findViewById(R.id.active_quote_container))
    }

    override fun onPauseGuarded()
    {
        // The wrapper is paused before super and resumed after it, mirroring the order of the
        // lifecycle.
        activeQuoteWrapper?.onPause()
        super.onPauseGuarded()
    }

    override fun onDestroyGuarded()
    {
        // Clearing the reference makes later calls through `?.`, such as updateActiveContract, do
        // nothing.
        activeQuoteWrapper = null
        super.onDestroyGuarded()
    }

    override fun onResumeGuarded()
    {
        super.onResumeGuarded()
        activeQuoteWrapper?.onResume()
    }

    fun showNoRecents() {
        // No-results stays hidden while the wrapper shows a contract, so the empty message never
        // sits next to an active quote.
        m_noResults.visibility = if (activeQuoteWrapper?.hasContract() == true) View.GONE else View.VISIBLE
        m_listLoading.visibility = View.GONE
        m_recentHeader.visibility = View.GONE
        m_noResultsText.text = AndroidResources.getString(R.string.NO_RECENT_SEARCHES)
        m_noResultsMessage.text = AndroidResources.getString(R.string.SEARCH_BY_SYMBOL_COMPANY_NAME_OR_ISIN)
        // The click listener is cleared so the message text is not tappable in this state.
        m_noResultsMessage.setOnClickListener(null)
    }

    fun updateActiveContract(record: Record)
    {
        // The update is deferred until the UI is ready and skipped if no activity is available by
        // then.
        BaseUIUtil.runWhenReady {
            getActivityIfSafe() ?: return@runWhenReady
            activeQuoteWrapper?.updateContract(record, this@QuoteListContainerFragment)
            // The no-results view is hidden only when no child list is present, so the list's own
            // state is left alone.
            if (activeQuoteWrapper?.hasContract() == true && !this@QuoteListContainerFragment.hasListChildFragment()) {
                m_noResults.visibility = View.GONE
            }
        }
    }

    private var activeQuoteWrapper: ActiveQuoteWrapper? = null
}
