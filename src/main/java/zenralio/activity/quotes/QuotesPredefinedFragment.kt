/*
 * Shows a quotes list for a predefined layout, with no title, no progress bar and no watchlist
 * library. Row clicks go through QuotesFragmentLogic, which drops fake rows when features are
 * enabled. A selected contract goes to a PredefinedFragmentListener when one is set, and otherwise
 * to the base class. The logo listener is added in onAttachGuarded and removed in onDetach.
 */
package zenralio.activity.quotes

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import zenralio.app.R
import zenralio.impact.quotes.ImpactQuotesPredefinedFragment.PredefinedFragmentListener
import zenralio.shared.activity.base.BaseSubscription.SubscriptionKey
import zenralio.shared.ccpcloud.WatchlistToCcpStorageMgr

import control.AppConfig
import control.Record

import rows.EditableRow
import quotemodel.QuoteRow
import quotemodel.QuotesModel

import utils.Logger

open class QuotesPredefinedFragment : SimpleQuotesFragment<QuotesSearchSubscription>() {
    /**
     * Set through setOnImpactQuotesPredefinedFragmentListener. While it is null, contract clicks
     * fall back to the superclass.
     */
    private var m_fragmentListener: PredefinedFragmentListener? = null

    private val m_logic = QuotesFragmentLogic(this)

    /**
     * Without a "zenralio.layout_id" argument, "RECENT_CONTRACTS" is used.
     */
    override fun layoutType(): String = requireArguments().getString("zenralio.layout_id", "RECENT_CONTRACTS")

    override fun getTitle(): String = ""
    override fun createSpecificSubscriptionKey(): Boolean = false

    override fun includeAllContractsInQd(): Boolean = false

    override fun quotePageScrollListener(): RecyclerView.OnScrollListener? {
        return null
    }

    /**
     * key and extraData are ignored. The logic builds its own key through createSubscriptionKey.
     */
    override fun createSubscription(key: SubscriptionKey, vararg extraData: Any?): QuotesSearchSubscription {
        return m_logic.obtainSubscription()
    }

    override fun createQuotesAdapter(page: QuotesModel, isPortrait: Boolean): QuotesRowAdapter {
        // Restores the subscription state from the arguments before the adapter binds to it.
        getSubscription()?.restoreState(arguments)
        return object : QuotesRowAdapter(
                this@QuotesPredefinedFragment,
                page,
                isPortrait,
                m_tableRowListener,
                quotesSubscription(),
                R.layout.predefined_quote_row,
                R.layout.predefined_quote_row_fake,
                R.layout.table_header_row,
            arguments?.getString("zenralio.layout_id")) {

            override fun requestGfisData() {
                // Data is requested only when features are enabled and either there are no
                // arguments or "zenralio.gfis_data_in_use" is true. A missing flag reads as false,
                // so nothing is requested.
                if (AppConfig.instance().features().isEnabled() && (arguments == null || requireArguments().getBoolean("zenralio.gfis_data_in_use"))) {
                    super.requestGfisData()
                }
            }

            // Each row is cast to QuoteRow and gets view type 3.
            override fun viewTypeOf(row: EditableRow?): Int {
                return getRowViewType(row as QuoteRow)
            }

            override fun getRowViewType(row: QuoteRow): Int {
                return 3
            }

            // The header is shown only when this argument is true. With no arguments or no key, it
            // stays hidden.
            override fun showHeader(): Boolean = arguments?.getBoolean("zenralio.quoes.showHeader", false) ?: false
        }
    }
    /**
     * Exposes the base click handling as a function reference for handleRowClick. Passing
     * onListItemClick itself would loop back into the logic.
     */
    fun onListItemClickInt(position: Int, adapter: RecyclerView.Adapter<*>) {
        super.onListItemClick(position, adapter)
    }
    override fun onListItemClick(position: Int, adapter: RecyclerView.Adapter<*>) =
        m_logic.handleRowClick(position, adapter, ::onListItemClickInt)

    /**
     * A row without a record only logs a warning and opens nothing.
     */
    override fun contractRowClicked(row: QuoteRow, w_: QuotesRowAdapter?, index: Int) {
        val rec: Record? = row.record()
        if (rec == null) {
            Logger.warning("QuotesPredefinedFragment.contractRowClicked. " +
                    "Attempt to open Contract Details: record is not set into the Row.")
        } else if (m_fragmentListener != null) {
            m_fragmentListener?.onQuoteSelected(rec)
        } else {
            super.contractRowClicked(row, w_, index)
        }
    }

    override fun openContractDetails(adapter: QuotesRowAdapter?, row: QuoteRow?, epdAlreadyOpened: Boolean) {
        // Once details are opened, the host activity finishes unless
        // "zenralio.quotes.KEEP_ACTIVITY" is true.
        super.openContractDetails(adapter, row, epdAlreadyOpened)
        m_logic.finishActivityUnlessKept()
    }

    fun setOnImpactQuotesPredefinedFragmentListener(listener: PredefinedFragmentListener?) {
        m_fragmentListener = listener
    }

    override fun onCreateViewGuarded(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.quotes_predefined, container, false)
    }

    /**
     * Left empty, so no progress bar appears while quotes load.
     */
    override fun hideProgressBar() {
    }

    override fun showProgressBar() {
    }

    override fun openWatchlistLibrary(tab: WatchlistToCcpStorageMgr.LibraryTab?) {
        //No-op
    }

    override fun onAttachGuarded(context: Context?) {
        // Runs before super, so showLogos is already set when the base attach logic runs.
        m_logic.registerLogoListener()
        super.onAttachGuarded(context)
    }

    fun onAllQuotesInvalidated() {
        // Does nothing when no listener is set.
        m_fragmentListener?.onAllQuotesInvalidated()
    }

    override fun onDetach() {
        // Removing the listener here keeps the loader from redrawing a detached fragment's
        // adapter.
        m_logic.unregisterLogoListener()
        super.onDetach()
    }
}
