/*
 * Shows the instruments a scanner type finds for the options in the arguments, along with a
 * summary of those options. createArguments carries the type ordinal and the options as JSON
 * texts. onCreate has the subscription fetch the filters and the instruments for the option ids,
 * and each resume hands the ids over again. onFiltersLoaded refines the summary with the filters'
 * names. setInstruments sets the spinner and the message, and swaps the child quotes fragment in
 * the frame only when the array object changes.
 */
package zenralio.impact.search.scanner

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.contracts.select.ContractSelectedParcelable
import app.contracts2.ConidEx
import contract.ContractDetailsBuilder
import zenralio.activity.base.BaseFragment
import zenralio.activity.scanners.ScannerInstrumentQuotesFragment
import zenralio.app.R
import zenralio.shared.activity.base.BaseSubscription.SubscriptionKey

/**
 * The instruments an instrument scanner finds with the chosen filter options: the options on a
 * line above, then the instruments as quotes (select all, save to a watchlist, a tap opens the
 * contract). A failure or an empty answer shows a message instead.
 */
open class ScannerInstrumentsFragment : BaseFragment<ScannerInstrumentsSubscription>() {
    private var m_summary: TextView? = null
    private var m_message: TextView? = null
    private var m_loading: View? = null
    /**
     * The array last handed to the quotes frame, compared by identity; it is reset with each new
     * view, so the next non-null array rebuilds the frame.
     */
    private var m_shown: Array<ScannerInstrumentsSubscription.Instrument>? = null
    private var m_filters: Array<ScannerFilterOptions.Filter>? = null

    private fun type(): ScannerType = ScannerType.values()[requireArguments().getInt(TYPE_ARG)]

    /**
     * Parsed afresh from the arguments on each call; a missing list gives no options.
     */
    private fun options() = ScannerFilterOptions.fromStrings(requireArguments().getStringArrayList(OPTIONS_ARG))

    override fun createSubscription(subscriptionKey: SubscriptionKey, vararg extraArguments: Any?) =
        ScannerInstrumentsSubscription(subscriptionKey, type())

    override fun onCreateGuarded(savedInstanceState: Bundle?) {
        super.onCreateGuarded(savedInstanceState)
        val subscription = getOrCreateSubscription()
        subscription.requestFilters()
        // Only the option ids are passed; the filter each option belongs to is not.
        subscription.setSelectedInstrumentIds(optionIds())
    }

    private fun optionIds() = options().map { it.id }.toTypedArray()

    override fun onCreateViewGuarded(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.scanner_instruments, container, false)
        m_summary = view.findViewById(R.id.scanner_filters_summary)
        m_message = view.findViewById(R.id.scanner_message)
        m_loading = view.findViewById(R.id.scanner_loading)
        m_shown = null
        return view
    }

    override fun onPostResumeGuarded() {
        super.onPostResumeGuarded()
        showSummary()
        // New arguments (the activity's onNewIntent) with other options ask for the instruments again.
        getSubscription()?.setSelectedInstrumentIds(optionIds())
    }

    /** The chosen options, each after its filter's name once the filters are known. */
    private fun showSummary() {
        val options = options()
        m_summary?.text = if (options.isEmpty()) {
            getString(R.string.SCANNER_NO_FILTERS)
        } else {
            options.joinToString(", ") { option ->
                val filter = m_filters?.firstOrNull { it.id == option.filterId }
                val name = filter?.options?.firstOrNull { it.id == option.id }?.name ?: option.name
                if (filter == null) name else "${filter.name}: $name"
            }
        }
    }

    fun onFiltersLoaded(filters: Array<ScannerFilterOptions.Filter>) {
        m_filters = filters
        showSummary()
    }

    /** Null instruments and no failure: still loading. */
    fun setInstruments(instruments: Array<ScannerInstrumentsSubscription.Instrument>?, failure: ScannerInstrumentsSubscription.ScannerFailure?) {
        // Without a view the call returns before m_shown changes, so the same array is still shown
        // once a view exists.
        val message = m_message ?: return
        // Traced cases: null instruments and a null failure show the spinner and no message; a
        // failure with no reason shows the no-instruments text; an empty array hides the spinner,
        // shows that text and clears the frame.
        m_loading?.visibility = if (instruments == null && failure == null) View.VISIBLE else View.GONE
        val text = when {
            failure != null -> failure.reason ?: getString(R.string.SCANNER_NO_INSTRUMENTS)
            instruments != null && instruments.isEmpty() -> getString(R.string.SCANNER_NO_INSTRUMENTS)
            else -> null
        }
        message.text = text
        message.visibility = if (text == null) View.GONE else View.VISIBLE
        // The same array again only refreshes the message, and the quotes fragment keeps its
        // state.
        if (instruments !== m_shown) {
            m_shown = instruments
            showQuotes(instruments ?: emptyArray())
        }
    }

    private fun showQuotes(instruments: Array<ScannerInstrumentsSubscription.Instrument>) {
        val old = childFragmentManager.findFragmentById(R.id.scanner_quotes_frame)
        if (instruments.isEmpty()) {
            // With no instruments the frame is emptied rather than showing a quotes page with no
            // rows.
            old?.let { childFragmentManager.beginTransaction().remove(it).commit() }
            return
        }
        val args = Bundle()
        // One parcelable per instrument, built from its conid alone, in the scanner's order.
        args.putParcelableArray("zenralio.quotes.contracts", Array(instruments.size) {
            ContractSelectedParcelable(ContractDetailsBuilder(ConidEx(instruments[it].conid)))
        })
        args.putString("zenralio.quotes.pageName", "")
        args.putString("zenralio.layout_id", "RECENT_CONTRACTS")
        args.putBoolean("zenralio.gfis_data_in_use", false)
        // The scanner stays open when a picked instrument's details open.
        args.putBoolean("zenralio.quotes.KEEP_ACTIVITY", true)
        val quotes = ScannerInstrumentQuotesFragment()
        quotes.arguments = args
        // replace drops any earlier quotes page, so the frame holds at most one.
        childFragmentManager.beginTransaction().replace(R.id.scanner_quotes_frame, quotes).commit()
    }

    companion object {
        private const val TYPE_ARG = "zenralio.impact.search.scanner.type"
        private const val OPTIONS_ARG = "zenralio.impact.search.scanner.filter_options"
        private const val FAVS_ARG = "zenralio.impact.search.scanner.show_favs_only"

        @JvmStatic
        fun createArguments(type: ScannerType, filterOptions: ArrayList<ScannerFilterOptions.ScannerFilterOption>, showFavsOnly: Boolean): Bundle {
            val args = Bundle()
            args.putInt(TYPE_ARG, type.ordinal)
            args.putStringArrayList(OPTIONS_ARG, ScannerFilterOptions.toStrings(filterOptions))
            args.putBoolean(FAVS_ARG, showFavsOnly)
            return args
        }
    }
}
