/*
 * Hosts a contract search screen with an optional horizontal list of industries above a child list
 * of contracts. Picking an industry starts a top-companies search on the shared
 * ImpactSearchSubscription, and record lists come back through displayContractListFragment, which
 * rebuilds an ImpactQuotesPredefinedFragment as a child. Swap settings from createArguments are
 * read in onCreateGuarded before the base class runs, and they then shape loadContracts,
 * showLoading, industriesReceived and layoutId. The adapter, views and swap fields are shared
 * between the click listeners and the callbacks, and industriesReceived and industriesError move
 * their work onto the UI thread.
 */
package zenralio.impact.search.scanner

import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.StyleSpan
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import zenralio.activity.selectcontract.BaseQueryContractActivity
import zenralio.activity.selectcontract.BaseQuoteListContainerFragment
import zenralio.app.R
import zenralio.impact.quotes.ImpactQuotesPredefinedFragment
import zenralio.impact.search.ImpactSearchDisclaimerBottomSheetDialog
import zenralio.impact.search.ImpactSearchSubscription
import zenralio.impact.search.IndustryAdapter
import zenralio.impact.search.IndustryAdapter.Industry
import zenralio.impact.search.IndustryCodes
import zenralio.shared.app.Analytics
import zenralio.shared.util.BaseUIUtil
import contract.ContractDetailsBuilder
import control.FeatureFlags
import control.Record
import app.contracts.select.ContractSelectedParcelable
import app.resources.AndroidResources
import strings.StringUtils
import utils.Logger

class ImpactQuoteListContainerFragment : BaseQuoteListContainerFragment() {

    companion object {
        /**
         * Copies the swap-related settings from a caller's bundle into a new bundle and adds the
         * industry-filter flag. It returns null when there is no source bundle, so the fragment
         * then gets no arguments at all. Missing source keys become false, 0 or null through the
         * Bundle getters.
         */
        @JvmStatic
        fun createArguments(
            arguments: Bundle?,
            allowIndustryFilter: Boolean
        ): Bundle? {
            if (arguments == null) {
                return null
            }
            val result = Bundle()
            result.putBoolean("zenralio.impact.search.scanner.industry_filter", allowIndustryFilter)
            result.putBoolean(
                "zenralio.form.selectcontract.swap_contract_search",
                arguments.getBoolean("zenralio.form.selectcontract.swap_contract_search", false)
            )
            result.putBoolean(
                "zenralio.mfund.exchange.isusnativefundswap",
                arguments.getBoolean("zenralio.mfund.exchange.isusnativefundswap")
            )
            result.putInt(
                "zenralio.form.selectcontract.swap_conid",
                arguments.getInt("zenralio.form.selectcontract.swap_conid")
            )
            result.putString(
                "zenralio.form.selectcontract.swap_symbol",
                arguments.getString("zenralio.form.selectcontract.swap_symbol")
            )
            result.putString(
                "zenralio.form.selectcontract.fund_family_conidex",
                arguments.getString("zenralio.form.selectcontract.fund_family_conidex")
            )
            // Copied only when present, because loadContracts and layoutId test for this key with
            // containsKey. Putting a null value would still create the key and switch both of them
            // to their derivative branch.
            if (arguments.containsKey("zenralio.selectcontract.required_derivative_sec_type")) {
                result.putString(
                    "zenralio.selectcontract.required_derivative_sec_type",
                    arguments.getString("zenralio.selectcontract.required_derivative_sec_type")
                )
            }
            return result
        }
    }

    override fun layoutRes(): Int {
        return R.layout.impact_quote_list_container_fragment
    }

    override fun allowIndustryFilter(): Boolean {
        return m_allowIndustryFilter
    }

    /**
     * The fields are filled before super.onCreateGuarded, so the base implementation already sees
     * them set. The industry-filter default falls back to the field's own initial value, which is
     * false.
     */
    override fun onCreateGuarded(savedInstanceState: Bundle?) {
        val args: Bundle? = getArguments()

        if (args != null) {
            m_allowIndustryFilter = args.getBoolean("zenralio.impact.search.scanner.industry_filter", m_allowIndustryFilter)
            m_isSwapContractSearch = args.getBoolean("zenralio.form.selectcontract.swap_contract_search", false)
            m_isUsNativeFundSwap = args.getBoolean("zenralio.mfund.exchange.isusnativefundswap")
            m_swapConid = args.getInt("zenralio.form.selectcontract.swap_conid")
            m_swapSymbol = args.getString("zenralio.form.selectcontract.swap_symbol")
            m_fundFamilyConidex = args.getString("zenralio.form.selectcontract.fund_family_conidex")
        }

        super.onCreateGuarded(savedInstanceState)
    }

    override fun onDestroyViewGuarded() {
        super.onDestroyViewGuarded()

        // Only the selection is cleared here. The adapter object itself is replaced the next time
        // loadContracts runs.
        m_industryAdapter?.clearSelection()
    }

    /**
     * Sets up the header, the industry list and the disclaimer footer, then picks the first
     * content from the subscription state. A saved query re-runs that industry's search.
     * Otherwise, and only outside a swap, it shows recent records when filtered records exist, or
     * popular companies.
     */
    override fun loadContracts(view: View): Unit {
        val industryHeader: TextView = view.findViewById(R.id.industries_header)

        if (!m_allowIndustryFilter) {
            industryHeader.setVisibility(View.GONE)
        } else {
            industryHeader.setText(if (FeatureFlags.isGlobal()) R.string.GLOBAL_TOP_SCORES_BY_INDUSTRY else R.string.IMPACT_TOP_SCORES_BY_INDUSTRY)
        }

        // A fund family conidex overrides the header set above, even when filtering is off. The
        // header becomes visible with a clickable link built around the swap symbol, and the
        // loading state is replaced by a prompt to enter search criteria.
        if (StringUtils.isNotEmpty(m_fundFamilyConidex)) {
            industryHeader.setText(BaseUIUtil.getFragmentTextWithLink(if (m_isUsNativeFundSwap == true) R.string.IMPACT_SWAP_ORDER_DESCRIPTION_FUND else R.string.IMPACT_SWAP_ORDER_DESCRIPTION_ORIGIN_SELECTED_NON_US_FUND, m_swapSymbol, this))
            industryHeader.setMovementMethod(LinkMovementMethod.getInstance())
            industryHeader.setVisibility(View.VISIBLE)
            m_noResultsText.setVisibility(View.INVISIBLE)
            m_noResultsMessage.setVisibility(View.VISIBLE)
            m_noResultsMessage.setText(R.string.HSBC_PLEASE_ENTER_SEARCH_CRITERIA)
            m_listLoading.setVisibility(View.INVISIBLE)
            m_recentHeader.setVisibility(View.INVISIBLE)
        }

        m_industryRecyclerView = view.findViewById(R.id.industry_list)
        m_industriesFooterHolder = view.findViewById(R.id.industries_footer_holder)
        m_industriesFooter = view.findViewById(R.id.industries_footer)

        m_industryRecyclerView?.setVisibility(View.GONE)
        // The second argument is 1 when a contract is being swapped (non-zero swap conid) and 0
        // otherwise.
        m_industryAdapter = IndustryAdapter(view.getContext(), if (m_swapConid != 0) 1 else 0)
        m_industryRecyclerView?.setAdapter(m_industryAdapter)
        // The current list fragment is removed first. Deselecting goes back to recents with the
        // query cleared when filtered records exist, and otherwise reloads popular companies.
        // Selecting shows the disclaimer footer and searches that industry by its id. The
        // subscription is assumed to exist here.
        m_industryAdapter?.setSelectionListener { adapter, _, _ ->
            val selectedIndustry: Industry? = (adapter as IndustryAdapter).getSelectedItem() as Industry?
            val subscription: ImpactSearchSubscription = getSubscription()!! as ImpactSearchSubscription

            removeContractListFragment()
            if (selectedIndustry == null) {
                if (subscription.getFilteredRecords().isNotEmpty()) {
                    showRecents()
                    subscription.query = null
                    displayContractListFragment(subscription.getCompanies(), true)
                } else {
                    showPopular()
                    subscription.refreshPopularCompanies()
                }
            } else {
                showLoading(selectedIndustry)
                subscription.searchTopCompanies(requireContext(), selectedIndustry.getId())
            }
        }
        // No industry is selected until industry data has arrived. A click before that only logs
        // and reports an error instead of opening the disclaimer.
        m_industriesFooterHolder?.setOnClickListener {
            val selectedIndustry: Industry? = m_industryAdapter?.getSelectedItem() as Industry?
            if (selectedIndustry != null) {
                showDisclaimerBottomSheet(selectedIndustry)
            } else {
                Logger.warning("At Search screen IndustriesFooter is clicked before any Industry is selected (Industries data didn't arrived yet.).")
                Analytics.reportError(Analytics.Event.EXCEPTION, NullPointerException(), "At Search screen IndustriesFooter is clicked before any Industry is selected (Industries data didn't arrived yet.).")
            }
        }

        val searchSubscription: ImpactSearchSubscription = getOrCreateSubscription() as ImpactSearchSubscription
        var industryId: String? = searchSubscription.query

        // A non-null query means an industry search was active. After removeItemByCode with that
        // code, whatever the adapter reports as selected is searched again. With nothing selected,
        // the list just scrolls back to its start.
        if (industryId != null) {
            m_industryAdapter?.removeItemByCode(industryId)
            val selectedIndustry: Industry? = m_industryAdapter?.getSelectedItem() as Industry?

            if (selectedIndustry != null) {
                showLoading(selectedIndustry)
                searchSubscription.searchTopCompanies(view.getContext(), selectedIndustry.getId())
            } else {
                (m_industryRecyclerView?.getLayoutManager() as LinearLayoutManager).scrollToPosition(0)
            }
        } else if (m_swapConid == 0) {
            if (searchSubscription.getFilteredRecords().isNotEmpty()) {
                m_industryAdapter?.clearSelection()
                showRecents()
                (m_industryRecyclerView?.getLayoutManager() as LinearLayoutManager).scrollToPosition(0)
                displayContractListFragment(searchSubscription.getCompanies(), true)
            } else {
                val arguments: Bundle? = getArguments()

                // When a derivative security type is required, the app bar is hidden and no
                // popular list is requested.
                if (arguments != null && arguments.containsKey("zenralio.selectcontract.required_derivative_sec_type")) {
                    view.findViewById<View>(R.id.appBarLayout).setVisibility(View.GONE)
                } else {
                    m_industryAdapter?.clearSelection()
                    showPopular()
                    searchSubscription.refreshPopularCompanies()
                }
            }
        }
    }

    /**
     * Acts only while the host is a BaseQueryContractActivity that is not finishing. Each record
     * is wrapped, index for index, in a ContractSelectedParcelable built from a
     * ContractDetailsBuilder keyed by its conidEx, so an empty list yields an empty array.
     * commitNow applies the replacement before the method returns.
     */
    override fun displayContractListFragment(items: List<Record>, recent: Boolean): Unit {
        val activity: FragmentActivity? = getActivity()
        if (activity is BaseQueryContractActivity && !activity.isFinishing()) {
            m_listLoading.setVisibility(View.GONE)
            m_noResults.setVisibility(View.GONE)
            val predefinedContractFragment: ImpactQuotesPredefinedFragment = ImpactQuotesPredefinedFragment()
            val args: Bundle = Bundle()
            val filteredContracts: Array<ContractSelectedParcelable?> = arrayOfNulls<ContractSelectedParcelable>(items.size)
            for (i in items.indices) {
                val record: Record? = items.get(i)
                val details: ContractDetailsBuilder = ContractDetailsBuilder(record?.conidEx())
                details.setRecord(record)
                filteredContracts[i] = ContractSelectedParcelable(details)
            }
            args.putParcelableArray("zenralio.quotes.contracts", filteredContracts)
            args.putString("zenralio.quotes.pageName", "")
            args.putString("zenralio.layout_id", layoutId(recent))
            args.putBoolean("zenralio.selectcontract.redirect", activity.getReturnOnExit() || activity.hasRedirect())
            // Logos are shown for swap searches and for non-recent lists. For example, recent=true
            // outside a swap gives false.
            args.putBoolean("zenralio.show_logos", m_isSwapContractSearch || !recent)
            val subscription: ImpactSearchSubscription = getSubscription()!! as ImpactSearchSubscription
            // Passes the active industry code to the child list; it is null for recents, because
            // the selection listener clears the query.
            args.putString("impact.search.industry_code", subscription.query)
            predefinedContractFragment.setArguments(args)
            predefinedContractFragment.setOnImpactQuotesPredefinedFragmentListener(this)
            getChildFragmentManager().beginTransaction().replace(R.id.contract_list_fragment_frame, predefinedContractFragment).commitNow()
        }
    }

    /**
     * Drops the shown list, restores the popular header and clears any subscription results. It
     * does not request popular companies itself.
     */
    override fun onAllQuotesInvalidated() {
        removeContractListFragment()
        showPopular()

        val subscription: ImpactSearchSubscription? = getSubscription() as ImpactSearchSubscription?

        if (subscription != null) subscription.clearResults()
    }

    override fun onQuoteSelected(record: Record) {
    }

    /**
     * Before the base loading state, the footer is shown with a disclaimer. Ids containing the
     * fund family prefix get the similar-companies text, and other ids get the industry text. In
     * global mode both cases use the global search disclaimer.
     */
    override fun showLoading(disclaimerData: Industry): Unit {
        m_industriesFooterHolder?.setVisibility(View.VISIBLE)
        if (disclaimerData.getId().contains(IndustryCodes.getFundFamilyCodePrefix())) {
            if (FeatureFlags.isGlobal()) {
                m_industriesFooter?.setText(R.string.GLOBAL_SEARCH_DISCLAIMER)
            } else {
                m_industriesFooter?.setText(R.string.IMPACT_SIMILAR_DISCLAIMER)
            }
        } else {
            if (FeatureFlags.isGlobal()) {
                m_industriesFooter?.setText(R.string.GLOBAL_SEARCH_DISCLAIMER)
            } else {
                val swapSymbol: String? = m_swapSymbol
                val format: String
                val symbol: String
                // The ticker wording is used only during a swap with a known symbol. Otherwise the
                // industry name fills the placeholder.
                if (m_swapConid != 0 && swapSymbol != null) {
                    format = AndroidResources.getString(R.string.IMPACT_INDUSTRY_DISCLAIMER_TICKER)
                    symbol = swapSymbol
                } else {
                    format = AndroidResources.getString(R.string.IMPACT_INDUSTRY_DISCLAIMER)
                    symbol = disclaimerData.getName()
                }
                val text: String = String.format(format, symbol)
                // the symbol or industry name is shown in bold
                val spannable = SpannableString(text)
                // The bold span covers the first occurrence of the symbol in the formatted text.
                // For example, symbol "ABC" found at index 10 is bolded over 10 to 13.
                val start: Int = text.indexOf(symbol)
                spannable.setSpan(StyleSpan(Typeface.BOLD), start, start + symbol.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                m_industriesFooter?.setText(spannable)
            }
        }
        super.showLoading(disclaimerData)
    }

    /**
     * Runs on the UI thread because it changes adapter items and view visibility. A swap gets a
     * "similar to" entry built from the swap conid and symbol, inserted at index 0.
     */
    override fun industriesReceived(industries: ArrayList<Industry>, industryId: String?) {
        runOnUiThread {
            // a "similar to" entry for the swapped contract goes first
            if (m_swapConid != 0) {
                val similarTo: Industry = Industry(IndustryCodes.getFundFamilyCode(m_swapConid), AndroidResources.getString(R.string.IMPACT_SIMILAR_TO) + " " + m_swapSymbol, "ind_similar")

                // The contains check keeps a repeated delivery of the same list from inserting the
                // entry twice.
                if (!industries.contains(similarTo)) industries.add(0, similarTo)
            }

            m_industryAdapter?.setItems(industries)
            m_industryRecyclerView?.setVisibility(View.VISIBLE)

            val subscription: ImpactSearchSubscription = getSubscription()!! as ImpactSearchSubscription

            // A known industry id is handed to removeItemByCode. Without one, a swap automatically
            // starts the "similar to" search, with its disclaimer built from an Industry carrying
            // the same code and label.
            if (industryId != null) {
                m_industryAdapter?.removeItemByCode(industryId)
            } else if (m_swapConid != 0) {
                m_industryAdapter?.removeItemByCode(IndustryCodes.getFundFamilyCode(m_swapConid))
                val industry: Industry = Industry(IndustryCodes.getFundFamilyCode(m_swapConid), AndroidResources.getString(R.string.IMPACT_SIMILAR_TO) + " " + m_swapSymbol, "ind_similar")
                showLoading(industry)
                subscription.searchTopCompanies(requireContext(), IndustryCodes.getFundFamilyCode(m_swapConid))
            }

            // Scrolls only when something is selected. The first selected position is placed 35dp
            // from the start of the list.
            val positions: IntArray? = m_industryAdapter?.getSelectedPositionArray()

            if (positions != null && positions.isNotEmpty()) {
                (m_industryRecyclerView?.getLayoutManager() as LinearLayoutManager).scrollToPositionWithOffset(positions.get(0), BaseUIUtil.dpToPx(35))
            }
        }
    }

    /**
     * Logs immediately, while the snackbar is posted to the UI thread.
     */
    override fun industriesError(): Unit {
        Logger.warning("QuoteListContainerFragment - Could not load industries.")
        runOnUiThread {
            makeSnackbar(AndroidResources.getString(R.string.IMPACT_COULD_NOT_LOAD_INDUSTRIES))
        }
    }

    /**
     * Paging for the popular list: the next page URL and the listener are passed to
     * fetchPopularCompanies. Nothing happens when no subscription exists.
     */
    override fun loadMore(nextPageUrl: String?, listener: ImpactQuotesPredefinedFragment.LoadMoreListener): Unit {
        val subscription: ImpactSearchSubscription? = getSubscription() as ImpactSearchSubscription?

        if (subscription != null) {
            subscription.fetchPopularCompanies(requireContext(), nextPageUrl, listener)
        }
    }

    /**
     * Only prepares the header and the loading indicator. The records themselves arrive later
     * through displayContractListFragment.
     */
    fun showPopular() {
        m_recentHeader.setVisibility(View.VISIBLE)
        m_recentHeader.setText(R.string.IMPACT_POPULAR)
        m_noResults.setVisibility(View.GONE)
        m_listLoading.setVisibility(View.VISIBLE)
    }

    /**
     * Precedence runs as follows: a required derivative type gives the options layout, then a swap
     * gives the swap layout, then return-on-exit gives the NO_ADD variants, and otherwise the
     * plain ones. The recent flag picks RECENT or INDUSTRY, and the global flag picks the GLOBAL
     * or IMPACT prefix. For example, not swapping, return-on-exit true, recent false and not
     * global gives IMPACT_SEARCH_CONTRACTS_INDUSTRY_NO_ADD.
     */
    fun layoutId(recent: Boolean): String {
        val arguments: Bundle? = getArguments()
        return if (arguments != null && arguments.containsKey(
                "zenralio.selectcontract.required_derivative_sec_type"
            )
        ) "IMPACT_SEARCH_CONTRACTS_RECENT_OPTIONS" else if (m_isSwapContractSearch) (if (FeatureFlags.isGlobal()) "GLOBAL_SEARCH_CONTRACTS_FOR_SWAP" else "IMPACT_SEARCH_CONTRACTS_FOR_SWAP") else if ((getActivity() as BaseQueryContractActivity).getReturnOnExit()) (if (recent) (if (FeatureFlags.isGlobal()) "GLOBAL_SEARCH_CONTRACTS_RECENT_NO_ADD" else "IMPACT_SEARCH_CONTRACTS_RECENT_NO_ADD") else (if (FeatureFlags.isGlobal()) "GLOBAL_SEARCH_CONTRACTS_INDUSTRY_NO_ADD" else "IMPACT_SEARCH_CONTRACTS_INDUSTRY_NO_ADD")) else (if (recent) (if (FeatureFlags.isGlobal()) "GLOBAL_SEARCH_CONTRACTS_RECENT" else "IMPACT_SEARCH_CONTRACTS_RECENT") else (if (FeatureFlags.isGlobal()) "GLOBAL_SEARCH_CONTRACTS_INDUSTRY" else "IMPACT_SEARCH_CONTRACTS_INDUSTRY"))
    }

    /**
     * Opens a bottom sheet titled with the industry name, using disclaimer text chosen by the fund
     * family prefix and the global flag. Placeholders are replaced as literal text rather than
     * formatted, so a text lacking either placeholder is left unchanged.
     */
    private fun showDisclaimerBottomSheet(industry: Industry): Unit {
        val disclaimerBottomSheetDialog: ImpactSearchDisclaimerBottomSheetDialog = ImpactSearchDisclaimerBottomSheetDialog()
        val args: Bundle = Bundle()

        args.putString("zenralio.activity.title", industry.getName())

        var disclaimerText: String? = if (FeatureFlags.isGlobal()) {
            AndroidResources.getString(if (industry.getId().contains(IndustryCodes.getFundFamilyCodePrefix())) R.string.GLOBAL_DISCLAIMER_TEXT_SIMILAR_ else R.string.GLOBAL_DISCLAIMER_TEXT_INDUSTRY_)

        } else {
            AndroidResources.getString(if (industry.getId().contains(IndustryCodes.getFundFamilyCodePrefix())) R.string.IMPACT_DISCLAIMER_TEXT_SIMILAR else R.string.IMPACT_DISCLAIMER_TEXT_INDUSTRY)
        }
        // The industry name fills %1$s, so "About %1$s" with "Energy" becomes "About Energy". %2$s
        // gets the swap symbol, or an empty string when there is none.
        if (disclaimerText!!.contains("%1\$s", true)) {
            disclaimerText = disclaimerText.replace("%1\$s", industry.getName())
        }
        if (disclaimerText.contains("%2\$s", true)) {
            disclaimerText = disclaimerText.replace("%2\$s", m_swapSymbol ?: "")
        }

        args.putString("zenralio.activity.text", disclaimerText)
        disclaimerBottomSheetDialog.setArguments(args)
        disclaimerBottomSheetDialog.show(getParentFragmentManager(), "DISCLAIMER")
    }

    /**
     * True when the search replaces an existing contract; it forces the swap layout and shows
     * logos even for recents.
     */
    private var m_isSwapContractSearch: Boolean = false
    /**
     * Zero means no swap. A non-zero value drives the "similar to" entry, the adapter mode and the
     * ticker disclaimer.
     */
    private var m_swapConid: Int = 0
    private var m_swapSymbol: String? = null
    /**
     * When non-empty, loadContracts shows the fund swap description in the header.
     */
    private var m_fundFamilyConidex: String? = null
    /**
     * Nullable and compared with == true, so null behaves as false.
     */
    private var m_isUsNativeFundSwap: Boolean? = null
    /**
     * Rebuilt on every loadContracts and shared by the listeners and the industry callbacks.
     */
    private var m_industryAdapter: IndustryAdapter? = null
    private var m_industryRecyclerView: RecyclerView? = null
    /**
     * Stays false unless the arguments enable it.
     */
    private var m_allowIndustryFilter: Boolean = false
    private var m_industriesFooterHolder: View? = null
    /**
     * Text of the footer below the industry list; showLoading fills it with the disclaimer for the
     * selected industry.
     */
    private var m_industriesFooter: TextView? = null
}
