/*
 * Runs a contract search screen in which text typed into the editor drives type-ahead results from
 * the inherited subscription into a RecyclerView. Above that list, a suggestions container holds
 * either a tabbed pager of quote-list and scanner fragments or a single quote-list fragment, as
 * the intent extras decide. The screen state switches between RECENT_SEARCH and TYPE_AHEAD_SEARCH
 * by flipping which of these views are visible. The logo callback is added in onCreateGuarded and
 * removed in onDestroy, and the watchlist receiver is registered in onStart and unregistered in
 * onStop, so each registration has a matching release.
 */
package zenralio.impact.search

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import zenralio.activity.selectcontract.BaseQueryContractActivity
import zenralio.activity.selectcontract.BaseQuoteListContainerFragment
import zenralio.activity.selectcontract.ContractSearchAdapter2
import zenralio.activity.selectcontract.QueryContractSubscription
import zenralio.app.R
import zenralio.impact.quotes.ImpactQuotesPredefinedFragment
import zenralio.impact.quotes.ImpactQuotesUtils
import zenralio.impact.search.scanner.ImpactQuoteListContainerFragment
import zenralio.impact.search.scanner.QuoteListAndScannerFragmentAdapter
import zenralio.impact.search.scanner.ScannerType
import zenralio.shared.logos.CompanyLogoLoader
import zenralio.shared.selectcontract.RedirectTarget
import zenralio.shared.ui.table.TableItemDecoration
import zenralio.shared.util.BaseUIUtil
import zenralio.ui.AsciiEditText

import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.google.android.material.textfield.TextInputLayout

import contract.ContractMessage
import contract.BriteZa

import control.AppConfig

import contract.ContractDetailsBuilder
import app.contracts2.ContractBase
import app.contracts2.SecurityType
import app.contracts2.SymbolSearchResult
import app.contracts2.ContractSection as TypeGroupSubsection
import interfaces.IOptionsUserCapabilitiesHelper
import remotefileloader.RemoteFileLoader
import app.resources.AndroidResources
import app.contracts.select.ContractSelectedParcelable
import app.impact.search.ImpactTypeAheadAdapter
import utils.Logger

class ImpactQueryContractActivity : BaseQueryContractActivity(), ImpactQuotesPredefinedFragment.IQueryContractActivity {
    /**
     * Caches the last hasRecents() result so onResumeGuarded can tell when it changed and rebuild
     * the no-tab fragment.
     */
    private var m_hasRecents = false
    /**
     * Ignores both callback arguments and only refreshes the type-ahead rows, which show company
     * logos.
     */
    private val m_companyLogoCallback = RemoteFileLoader.LoadCallback { _, _ -> onCompanyLogoUpdate() }

    /**
     * After a watchlist change it redraws the type-ahead list only while that list is the visible
     * state, and it shows any message text in a snackbar.
     */
    private val m_broadcastReceiver = object : ImpactQuotesUtils.SimpleAddToWatchlistResultBroadcastReceiver() {
        override fun onChanged(message: String) {
            super.onChanged(message)
            if (screenState() == QueryContractSubscription.ScreenState.TYPE_AHEAD_SEARCH) {
                m_typeAheadAdapter.notifyDataSetChanged()
            }
        }

        override fun onMessage(text: String) {
            makeSnackbar(text)
        }
    }

    /**
     * These views and the adapter are bound in onCreateGuarded, and reading any of them earlier
     * throws UninitializedPropertyAccessException.
     */
    lateinit var m_instrumentSuggestionsContainer: LinearLayout
    lateinit var m_typeAheadRecyclerView: RecyclerView
    lateinit var m_typeAheadLoading: View
    lateinit var m_typeAheadNoResults: View
    lateinit var m_editor: AsciiEditText
    override fun editor() = m_editor

    lateinit var m_typeAheadAdapter: ImpactTypeAheadAdapter

    // Tabs are shown unless a swap search or redirect is requested without a required derivative
    private fun allowTabs() = !(!m_hasRequiredDerivative && (m_swapContractSearch || hasRedirect()))

    override fun allowShowNavMenu() = false

    /**
     * Takes the base subscription and only turns off clear-top before returning it.
     */
    override fun createSubscription(): QueryContractSubscription {
        val subscription: QueryContractSubscription = super.createSubscription()
        subscription.setClearTop(false)
        return subscription
    }

    override fun exitActivity(r: ContractSelectedParcelable) {
        exitActivity(r, null)
    }

    override fun executeSearch() {
    }

    override fun toggleVisibilities(s: Editable?) {
    }

    override fun customTitleLayoutId() = R.layout.window_title_impact_search

    override fun supportsWideScreen() = true

    /**
     * Recomputed from the intent on each read. For example, a swap search with no required
     * derivative and no fund family extra gives true, while any required derivative extra gives
     * false.
     */
    private val m_allowIndustryFilter : Boolean get( ) {
        if(m_hasRequiredDerivative) {
            return false
        } else return (m_swapContractSearch || hasRedirect()) && !intent.hasExtra("zenralio.form.selectcontract.fund_family_conidex")
    }

    override fun showFeedbackButton() = false

    override fun supportsTheming() = true

    override fun loggerName() = "ImpactQueryContractActivity"

    override fun requiredDerivativeString(): String? = intent.getStringExtra("zenralio.selectcontract.required_derivative_sec_type")
    override fun requiredDerivativeSecType(): SecurityType = SecurityType.fromCode(requiredDerivativeString())
    /**
     * When the intent has no extras, an empty Bundle is passed, so createArguments never gets
     * null.
     */
    private fun quoteListContainerFragment(bundle: Bundle?): BaseQuoteListContainerFragment {
        val result = ImpactQuoteListContainerFragment()
        result.arguments = ImpactQuoteListContainerFragment.createArguments(bundle?:Bundle(), m_allowIndustryFilter)
        return result
    }

    override fun onCreateGuarded(savedInstanceState: Bundle?) {
        // Views are looked up before super.onCreateGuarded runs, but the type-ahead adapter is
        // created only after it.
        setContentView(R.layout.impact_search)
        m_typeAheadRecyclerView = findViewById(R.id.type_ahead_result_list)
        m_typeAheadLoading = findViewById(R.id.type_ahead_loading)
        m_instrumentSuggestionsContainer = findViewById(R.id.instrumentSuggestionsContainer)
        m_editor = findViewById(R.id.EditTextContractSelect)
        // The editor reports rejected characters through this listener, and the user sees a long
        // toast.
        m_editor.setInvalidCharacterListener {
            Toast.makeText(this@ImpactQueryContractActivity, AndroidResources.getString(R.string.INVALID_CHARACTER_WARNING), Toast.LENGTH_LONG).show()
        }
        // The end icon clears the query and hides the keyboard in one tap.
        findViewById<TextInputLayout>(R.id.search_symbols).setEndIconOnClickListener {
            m_editor.setText("")
            BaseUIUtil.hideKeyboardFromBinder(this@ImpactQueryContractActivity, m_editor.windowToken)
        }
        m_editor.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                BaseUIUtil.hideKeyboardFromBinder(this@ImpactQueryContractActivity, m_editor.windowToken)
            }
        }
        m_typeAheadNoResults = findViewById(R.id.type_ahead_no_results)
        super.onCreateGuarded(savedInstanceState)
        // Must run after super.onCreateGuarded, because the tab adapter below is built with this
        // value.
        m_hasRecents = hasRecents()
        if (allowTabs()) {
            // The adapter is told whether the screen returns a selection, either through
            // returnOnExit or through a redirect.
            val scannerTabsAdapter = QuoteListAndScannerFragmentAdapter(this, returnOnExit || hasRedirect(), requiredDerivativeSecType(), m_hasRecents)
            val tabLayout = m_instrumentSuggestionsContainer.findViewById<TabLayout>(R.id.instrumentSuggestionsTabLayout)
            val viewPager2 = m_instrumentSuggestionsContainer.findViewById<ViewPager2>(R.id.instrumentSuggestionsViewPager)
            viewPager2.adapter = scannerTabsAdapter
            TabLayoutMediator(tabLayout, viewPager2) { tab: TabLayout.Tab, position: Int -> tab.setText(scannerTabsAdapter.getTabTitle(position)) }.attach()
            // On recreation the pager restores its own page, so the scanner tab from the intent is
            // applied only on first creation.
            if (savedInstanceState == null) {
                // An absent extra gives -1, which maps to null. A value of 2 maps to
                // ScannerType.entries[2], and an index outside entries throws.
                val scannerTypeInt = intent.getIntExtra("zenralio.selectcontract.scanner_type", -1)
                val defaultIndex = if (scannerTypeInt == -1) null else ScannerType.entries[scannerTypeInt]
                viewPager2.setCurrentItem(scannerTabsAdapter.positionFor(defaultIndex), false)
            }
        } else {
            setFragmentsForNoTabs()
        }
        // When the adapter resets its list, the subscription's waitingFlag is set, and
        // typeAheadLoaded later reads that flag.
        m_typeAheadAdapter = ImpactTypeAheadAdapter(this, object : ContractSearchAdapter2.EmptyListListener {
            override fun onListReset() {
                subscription.waitingFlag = true
            }
        })
        m_typeAheadRecyclerView.adapter =  m_typeAheadAdapter
        m_typeAheadRecyclerView.addItemDecoration(TableItemDecoration(this))
        // Runs after the adapter exists, because the TYPE_AHEAD_SEARCH branch of setScreenStateInt
        // reads it.
        setScreenState(QueryContractSubscription.ScreenState.RECENT_SEARCH)
        CompanyLogoLoader.getInstance().addCallback(m_companyLogoCallback)
        m_editor.requestFocus()
    }

    override fun onDestroy() {
        CompanyLogoLoader.getInstance().removeCallback(m_companyLogoCallback)
        super.onDestroy()
    }

    override fun onResumeGuarded() {
        super.onResumeGuarded()
        // Only the no-tab layout is rebuilt here, because the tab adapter received m_hasRecents
        // once, at creation.
        if (!allowTabs() && m_hasRecents != hasRecents()) {
            m_hasRecents = hasRecents()
            setFragmentsForNoTabs()
        }
        // A null filteredResults makes the subscription mark the type-ahead as loaded.
        if(subscription.filteredResults == null) {
            subscription.markTypeAheadLoaded()
        }
    }

    override fun onStart() {
        super.onStart()
        m_broadcastReceiver.register(LocalBroadcastManager.getInstance(this))
    }

    override fun onStop() {
        m_broadcastReceiver.unregister(LocalBroadcastManager.getInstance(this))
        super.onStop()
    }

    private fun onCompanyLogoUpdate() {
        // Logo updates for other states are ignored.
        if (QueryContractSubscription.ScreenState.TYPE_AHEAD_SEARCH == screenState()) {
            m_typeAheadAdapter.notifyDataSetChanged()
        }
    }

    override fun checkEmptyList() {
        // The empty-results message appears only while type-ahead is showing and the adapter has
        // zero items.
        if(screenState() == QueryContractSubscription.ScreenState.TYPE_AHEAD_SEARCH) {
            if (m_typeAheadAdapter.itemCount == 0) {
                showMessage(AndroidResources.getString(R.string.QUOTES_MSG_1))
            }
        }
    }

    override fun makeSnackbar(symbol: String?) {
        val contentView = contentView()
        // A null symbol throws NullPointerException here.
        Snackbar.make(contentView, symbol!!, Snackbar.LENGTH_SHORT).show()
    }

    override fun quickAddToWatchlist(contractDetails: List<ContractDetailsBuilder>, operation: BriteZa.QuickAddToWatchlist) {
        ImpactQuotesUtils.addAllToWatchlist(contractDetails, operation,
                LocalBroadcastManager.getInstance(this))
    }

    fun setFragmentsForNoTabs() {
        // Clears any tab views from the container before the quote-list fragment replaces its
        // content.
        m_instrumentSuggestionsContainer.removeAllViews()
        val fragment = quoteListContainerFragment(intent.extras)
        supportFragmentManager.beginTransaction().replace(R.id.instrumentSuggestionsContainer, fragment).commit()
    }

    override fun handleRedirect(target: RedirectTarget?): Boolean {
        return RedirectTarget.canHandle(target)
    }

    override fun redirect(intent: Intent, parcelable: ContractSelectedParcelable?, target: RedirectTarget?) {
        // A target that RedirectTarget cannot handle leaves the activity open and does nothing.
        if (handleRedirect(target)) {
            // When the account needs an options capability check, exiting waits on the
            // subscription, which this line assumes also implements
            // IOptionsUserCapabilitiesHelper.
            if (AppConfig.instance().account().requiresOptionsCapabilityCheck()) {
                (subscription as IOptionsUserCapabilitiesHelper).requestOptionsCapabilities()
            } else {
                finishExit(intent, target, returnOnExit)
            }
        }
    }

    /**
     * These getters read the current intent on every access rather than caching a value.
     */
    private val m_hasRequiredDerivative: Boolean
        get() = intent.hasExtra("zenralio.selectcontract.required_derivative_sec_type")
    private val m_requiredDerivativeSecType: SecurityType
        get() = SecurityType.fromCode(intent.getStringExtra("zenralio.selectcontract.required_derivative_sec_type"))
    private val m_requiredDerivativeString: String?
        get() = intent.getStringExtra("zenralio.selectcontract.required_derivative_sec_type")

    private val m_swapContractSearch: Boolean
        get() = intent.getBooleanExtra("zenralio.form.selectcontract.swap_contract_search", false)

    /**
     * A swap contract search always sends "*" as the country, so the selected country is dropped.
     */
    override fun query(searchText: String, searchBy: ContractMessage.SearchBy?, allSearchText: String?, secType: ContractMessage.SearchType?, selectedCountry: String?, selectedExchange: String?) {
        super.query(searchText, searchBy, allSearchText, secType,
                if(intent.getBooleanExtra("zenralio.form.selectcontract.swap_contract_search", false)) "*" else selectedCountry,
                selectedExchange)
    }

    /**
     * Each branch changes visibilities only when the state actually changes. Switching from
     * RECENT_SEARCH to TYPE_AHEAD_SEARCH hides the suggestions container and shows either the list
     * or the no-results view.
     */
    override fun setScreenStateInt(mode: QueryContractSubscription.ScreenState) {
        when (mode) {
            QueryContractSubscription.ScreenState.RECENT_SEARCH -> {
                if (screenState() != mode) {
                    setTypeAheadLoading(false)
                    m_typeAheadRecyclerView.visibility = View.GONE
                    m_typeAheadNoResults.visibility = View.GONE
                    m_instrumentSuggestionsContainer.visibility = View.VISIBLE
                }
            }
            QueryContractSubscription.ScreenState.TYPE_AHEAD_SEARCH -> {
                if (screenState() != mode) {
                    // An empty adapter with no load in progress means a finished search with
                    // nothing found. If a load is running, the list stays visible so the loading
                    // indicator shows.
                    if (m_typeAheadAdapter.isEmpty() && m_typeAheadLoading.visibility == View.GONE) {
                        m_typeAheadRecyclerView.visibility = View.GONE
                        m_typeAheadNoResults.visibility = View.VISIBLE
                    } else {
                        m_typeAheadRecyclerView.visibility = View.VISIBLE
                        m_typeAheadNoResults.visibility = View.GONE
                    }
                    m_instrumentSuggestionsContainer.visibility = View.GONE
                }
            }
            else -> logger().warning("Unsupported ListViewMode arrived. $mode")
        }
    }

    /**
     * Turning loading on forces the list visible and hides no-results. Turning it off changes only
     * the indicator and leaves the list views to typeAheadLoaded or typeAheadFailed.
     */
    override fun setTypeAheadLoading(loading: Boolean) {
        m_typeAheadLoading.visibility = if (loading) View.VISIBLE else View.GONE
        if (loading) {
            m_typeAheadRecyclerView.visibility = View.VISIBLE
            m_typeAheadNoResults.visibility = View.GONE
        }
    }

    override fun typeAheadLoaded(searchResults: List<ContractBase>?, familyResults: MutableList<SymbolSearchResult.SearchEntry>?, searchResultsEx: MutableMap<String, MutableList<ContractBase>>?) {
        // A null result list means a reset: the list scrolls to the top and is emptied.
        if (searchResults == null) {
            val layoutManager = m_typeAheadRecyclerView.layoutManager!!
            layoutManager.scrollToPosition(0)
            m_typeAheadAdapter.setItems(ArrayList())
        } else {
            val newList: MutableList<TypeGroupSubsection> = ArrayList()
            // Every result must also be a ContractSection, and any other ContractBase throws
            // ClassCastException.
            for (cb in searchResults) {
                newList.add(cb as TypeGroupSubsection)
            }
            var s = subscription
            // A missing waitingFlag counts as false.
            var waitingFlag: Boolean = Logger.booleanOrDefault(s.waitingFlag, false)
            // Results are passed through filterDerivatives, highlighted with a pattern from the
            // current query text, and the third argument is true only when the screen does not
            // return a selection.
            m_typeAheadAdapter.updateItems(
                filterDerivatives(newList),
                createPattern(s.getQueryText()), !returnOnExit, s.getIntsFor(null), waitingFlag, false)
        }
        // A non-empty list is shown and its item count is announced, for example "X results" with
        // X taken from itemCount. An empty list leaves the current visibilities unchanged.
        if(!m_typeAheadAdapter.isEmpty()) {
            m_typeAheadRecyclerView.visibility = View.VISIBLE
            m_typeAheadNoResults.visibility = View.GONE
            m_editor.announceForAccessibility(AndroidResources.getFormattedString(R.string.X_RESULTS_FOUND, m_typeAheadAdapter.itemCount))
        }
    }

    override fun typeAheadFailed(lastSearchType: ContractMessage.SearchType) {
        // The view changes are posted to the UI thread, so this works whichever thread reports the
        // failure.
        runOnUiThread {
            m_typeAheadRecyclerView.visibility = View.GONE
            m_typeAheadNoResults.visibility = View.VISIBLE
            m_editor.announceForAccessibility(AndroidResources.getString(R.string.IMPACT_NO_RESULTS_FOUND))
        }
    }
}
