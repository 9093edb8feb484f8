/*
 * Shows a predefined list of contracts in a fixed-column quotes table and lets the user pick one
 * or page through more. Its subscription comes from QuotesFragmentLogic, and its adapter uses the
 * predefined row layouts. Scrolling to the last loaded row asks the PredefinedFragmentListener to
 * load more rows. LoadMoreCallback then appends the new rows and clears m_loadMoreListener, so the
 * next page can be requested. Row taps either hand the selection back to an IQueryContractActivity
 * host or go to the base behaviour. The logo listener follows attach/detach, and the watchlist
 * receiver follows view creation and destruction.
 */
package zenralio.impact.quotes

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import zenralio.activity.quotes.QuotesAdapter
import zenralio.activity.quotes.QuotesFragmentLogic
import zenralio.activity.quotes.QuotesSearchSubscription
import zenralio.app.R
import zenralio.shared.activity.base.BaseSubscription.SubscriptionKey
import zenralio.shared.logos.CompanyLogoLoader
import zenralio.shared.ui.table.FixedColumnTableLayoutManager
import app.contracts.select.ContractSelectedParcelable
import control.AppConfig
import control.FeatureFlags
import control.Record
import contract.ContractDetailsBuilder
import quotemodel.QuoteRow
import quotemodel.QuotesModel
import app.resources.AndroidResources
import rows.EditableRow

class ImpactQuotesPredefinedFragment : ImpactQuotesFragment<QuotesSearchSubscription>() {
    interface QuoteSelectedListener
    {
        fun onQuoteSelected(record: Record)
    }

    interface LoadMoreListener {
        fun onRecordsLoaded(records: List<Record?>)
    }

    /**
     * Host callback installed through setOnImpactQuotesPredefinedFragmentListener; loadMore gets
     * the industry code from the fragment arguments and must report back through the given
     * listener.
     */
    interface PredefinedFragmentListener: QuoteSelectedListener
    {
        fun onAllQuotesInvalidated()
        fun loadMore(industryCode: String?, listener: LoadMoreListener)
    }

    /**
     * The hosting activity must implement this both for redirected selection and for paging, since
     * the scroll listener only requests more rows when it does.
     */
    interface IQueryContractActivity
    {
        fun exitActivity(selection: ContractSelectedParcelable)
    }
    /**
     * Turns each loaded record into a ContractDetailsBuilder, keeping record order, and appends
     * them all to the current adapter in one call; a null record still produces a builder.
     */
    class LoadMoreCallback(private val fragment: ImpactQuotesPredefinedFragment) : LoadMoreListener {
        override fun onRecordsLoaded(records: List<Record?>) {
            val contracts = ArrayList<ContractDetailsBuilder>()
            var i = 0
            val count = records.size
            while (i < count) {
                val record_ = records[i]
                val details_ = ContractDetailsBuilder(record_?.contractInfo())
                details_.setRecord(record_)
                // Logos are prefetched only when the shared logic shows logos, so rows can draw
                // them without a later fetch.
                if (fragment.m_logic.showLogos)
                {
                    CompanyLogoLoader.getInstance()
                        .prefetchLogoForContract(
                            record_,
                            CompanyLogoLoader.CompanyLogoType.MARK_SMALL
                        )
                }
                contracts.add(details_)
                i += 1
            }
            fragment.currentAdapter?.addRows(contracts)
            // Clearing the pending listener is what lets the scroll listener ask for the next
            // batch; until this runs, no further load is requested.
            fragment.m_loadMoreListener = null
        }
    }

    /**
     * Internal so LoadMoreCallback can read showLogos from the same logic instance.
     */
    internal val m_logic = QuotesFragmentLogic(this)

    /**
     * Non-null while a load request is outstanding; it serves as the only guard against duplicate
     * loadMore calls.
     */
    internal var m_loadMoreListener: LoadMoreListener? = null
    private var m_fragmentListener : PredefinedFragmentListener? = null
    override fun createQuotesAdapter( page: QuotesModel, flag: Boolean): QuotesAdapter {
        // requireArguments throws if the fragment was created without arguments, so a layout id
        // bundle is expected here.
        val layoutKey_ = requireArguments().getString("zenralio.layout_id")
        return object : QuotesAdapter(this, page, flag, m_tableRowListener, quotesSubscription(), R.layout.predefined_quote_row, R.layout.predefined_quote_row_fake, R.layout.impact_table_header_row, arguments?.getString("zenralio.layout_id")) {

            override fun getDefaultRowHeight(): Int {
                // Only these two layout ids use the impact_m row height; all others keep the
                // adapter default.
                return if(layoutKey_ == "IMPACT_SEARCH_CONTRACTS_RECENT_OPTIONS" || layoutKey_ == "MOST_ACTIVE_OPTIONS")
                    AndroidResources.getDimension(R.dimen.impact_m)
                else
                    super.getDefaultRowHeight()
            }

            override fun setNumericStyle() {
                // Numeric styling is applied only when the app setting enables it; otherwise rows
                // keep their plain style.
                if(AppConfig.instance().settings().numericStyleEnabled())
                    super.setNumericStyle()
            }

            override fun viewTypeOf(row: EditableRow?): Int
            {
                return getRowViewType(row as QuoteRow?)
            }

            override fun getRowViewType(row: QuoteRow?): Int
            {
                // Every row reports view type 3, whatever its contents.
                return 3
            }
        }.also { it.setRowClickListener(m_listItemClick) }
    }

    override fun createSubscription( key: SubscriptionKey, vararg extraData: Any?): QuotesSearchSubscription {
        return m_logic.obtainSubscription()
    }

    internal fun onListItemClickInt( position: Int, adapter: RecyclerView.Adapter<*>) {
        super.onListItemClick(position, adapter)
    }

    override fun addConfigureToToolbar() {}


    override fun contractRowClicked(
        row: QuoteRow?,
        adapter: QuotesAdapter?,
        position: Int
    ) {
        // The redirect flag defaults to false, so without it taps take the normal base path.
        if(requireArguments().getBoolean("zenralio.selectcontract.redirect"))
        {
            // When redirect is set but the activity does not implement the interface, the tap does
            // nothing.
            if(activity is IQueryContractActivity)
            {
                if(row != null)
                {
                    (activity as IQueryContractActivity).exitActivity(
                        ContractSelectedParcelable(
                            row.contractDetails(),
                            row.record()?.routeGroup
                        )
                    )
                }
                else
                {
                    logger().err("contractRowClicked:: row is null")
                }
            }
        }
        else
        {
            super.contractRowClicked(
                row,
                adapter,
                position
            )
        }
    }

    override fun createSpecificSubscriptionKey(): Boolean {
        return false
    }

    override fun createSubscriptionKeyImpl(className : String,  key: SubscriptionKey?, index: Int): SubscriptionKey {
        // The layout type is appended to the class name so each predefined layout gets its own
        // key, e.g. a class name plus "MOST_ACTIVE_OPTIONS".
        return super.createSubscriptionKeyImpl("$className${layoutType()}", key, index)
    }

    override fun includeAllContractsInQd(): Boolean {
        return false
    }

    override fun layoutId() = R.layout.impact_quotes_predefined

    override fun layoutType(): String {
        // With no layout id argument, the global-search feature flag chooses between the two
        // recent-contracts layouts.
        return requireArguments().getString("zenralio.layout_id", if(FeatureFlags.globalSearchEnabled()) "GLOBAL_SEARCH_CONTRACTS_RECENT" else "IMPACT_SEARCH_CONTRACTS_RECENT")
    }

    fun onAllQuotesInvalidated()
    {
        m_fragmentListener?.onAllQuotesInvalidated()
    }

    override fun onAttachGuarded(ctx_: Context?) {
        // The logo listener is registered before base attach work and removed in onDetach, so it
        // spans the whole attachment.
        m_logic.registerLogoListener()
        super.onAttachGuarded(ctx_)
    }

    override fun onCreateViewGuarded(inflater: LayoutInflater, container: ViewGroup?, bundle: Bundle?): View {
        return super.onCreateViewGuarded(inflater, container, bundle)
    }

    private val m_broadcastReceiver = object : ImpactQuotesUtils.SimpleAddToWatchlistResultBroadcastReceiver()
    {
        override fun onMessage(text: String) {
        }

        // super forwards to onMessage, which ignores the text; only a changed watchlist redraws
        // the rows, while unchanged and error results are silent.
        override fun onChanged(message: String) {
            super.onChanged(message)
            currentAdapter?.notifyDataSetChanged()
        }
    }
    override fun onDestroyViewGuarded() {
        // Unregistering here pairs with registration in onViewCreatedGuarded, so the receiver
        // lives only as long as the view.
        m_broadcastReceiver.unregister(LocalBroadcastManager.getInstance(requireActivity()))

        super.onDestroyViewGuarded()
    }

    override fun onDetach() {
        m_logic.unregisterLogoListener()
        super.onDetach()
    }

    override fun onListItemClick( position: Int, adapter: RecyclerView.Adapter<*>) {
        // The shared logic decides how to handle the tap and gets onListItemClickInt as the way
        // back to the base click handling.
        m_logic.handleRowClick( position, adapter, this::onListItemClickInt)
    }

    override fun onViewCreatedGuarded(view: View, bundle: Bundle?) {
        super.onViewCreatedGuarded(view, bundle)
        m_broadcastReceiver.register(LocalBroadcastManager.getInstance(requireActivity()))
    }

    override fun openContractDetails( adapter: QuotesAdapter?, row: QuoteRow?, flag: Boolean) {
        super.openContractDetails( adapter, row, flag)
        // After the base class opens details, the logic may finish the hosting activity.
        m_logic.finishActivityUnlessKept()
    }

    override fun quotePageScrollListener(): RecyclerView.OnScrollListener
    {
        return m_quotePageScrollListener
    }

    private val m_quotePageScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled( recyclerView: RecyclerView, dx: Int, dy: Int) {
            val mgr_ = recyclerView.layoutManager
            if (mgr_ is FixedColumnTableLayoutManager) {
                // Ask for more rows once the last loaded row is visible
                val rowCount_ = mgr_.lastVisiblePosition() + 1
                if (currentAdapter?.dataRows()?.size == rowCount_) {
                    // The null check prevents a second request while one is pending, even though
                    // onScrolled fires repeatedly at the end.
                    if (m_loadMoreListener == null && activity is IQueryContractActivity) {
                        m_loadMoreListener = LoadMoreCallback(this@ImpactQuotesPredefinedFragment)

                        m_fragmentListener?.loadMore(arguments?.getString("impact.search.industry_code"), m_loadMoreListener!!)
                    }
                }
            }
        }
    }

    fun setOnImpactQuotesPredefinedFragmentListener(listener_: PredefinedFragmentListener?) {
        m_fragmentListener = listener_
    }
}
