/*
 * Shows the account's trades as a list with filter chips, a date range, a sort picker and a P&L
 * pill, all driven by one UnlimitedTradesSubscription. onCreateGuarded makes sure the subscription
 * exists. onCreateViewGuarded inflates the layout and wires click handlers that open bottom sheets
 * or the symbol search activity, and each of those hands its result back to the subscription.
 * onViewCreatedGuarded attaches the adapters, looks up the activity-scoped FilterTradesViewModel,
 * and then binds the subscription's LiveData and flows to the views. Filters are mirrored between
 * the subscription and that view model. The pill switches between amount and percentage through a
 * value kept in PersistentSettings, gated by a process-wide flag in the companion.
 */
package zenralio.activity.trades.unlimited

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.util.Pair
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import zenralio.activity.trades.BaseTradesFragment
import zenralio.activity.trades.dateselect.DateSelectBottomSheetDialogFragment
import zenralio.activity.trades.filtertrades.FilterListItem
import zenralio.activity.trades.filtertrades.FilterTradesBottomSheetDialogFragment
import zenralio.activity.trades.filtertrades.FilterTradesViewModel
import zenralio.activity.trades.sortselect.SortSelectBottomSheetDialogFragment
import zenralio.activity.trades.symbolsearch.SymbolSearchActivity
import zenralio.app.R
import zenralio.shared.activity.base.BaseSubscription
import zenralio.shared.app.AppContext
import zenralio.shared.persistent.PersistentSettings
import zenralio.shared.ui.component.PrivacyDisplayMode
import zenralio.shared.ui.component.PrivacyModeTextView
import zenralio.shared.ui.tooltip.Tooltip
import zenralio.shared.ui.tooltip.TooltipFactory
import zenralio.shared.ui.tooltip.TooltipType
import zenralio.shared.util.BaseUIUtil
import zenralio.shared.util.ResultCodes
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import contractclarification.ContractClarificationLogic
import app.contracts.select.ContractSelectedParcelable
import control.AppConfig
import control.FeatureFlags
import crypto.ContractClarificationOrigin
import java.text.DateFormat
import java.text.NumberFormat
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONException
import prefs.Preferences
import app.resources.AndroidResources
import strings.StringUtils
import utils.KeyboardUtils
import utils.NumberUtils
import utils.PrivacyModeObserver
import ws.services.AggTradeDataService

/**
 * Implements UnlimitedTradeFilterListener so it can pass itself to the FiltersAdapter. Filter
 * removals and resets then reach both the subscription and the view model.
 */
class UnlimitedTradesFragment : BaseTradesFragment<UnlimitedTradesSubscription>(), UnlimitedTradeFilterListener {

    /**
     * The four UI managers are created in onCreateViewGuarded and set to null in
     * onDestroyViewGuarded. They exist only while the view does, which is why every call on them
     * uses ?.
     */
    private var m_progressUIManager: ProgressUIManager? = null
    private var m_noResultUIManager: NoResultUIManager? = null
    private var m_sortSelectorUIManager: SortSelectorUIManager? = null
    private var m_hasMoreUIManager: HasMoreUIManager? = null
    private var m_contractClarificationLogic: ContractClarificationLogic? = null

    /**
     * Assigned in findViewModels. Any access before onViewCreatedGuarded has called findViewModels
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var m_filterTradesViewModel: FilterTradesViewModel
    var m_unlimitedTradesAdapter: UnlimitedTradesAdapter? = null
    private var resultLauncher: ActivityResultLauncher<Intent>? = null

    private lateinit var m_searchIcon: ImageView
    private lateinit var m_clearFiltersButton: TextView
    lateinit var m_tradeListContainer: ViewGroup
    lateinit var m_tradesRecyclerView: RecyclerView
    private lateinit var m_filtersRecyclerView: RecyclerView
    var m_filtersAdapter: FiltersAdapter? = null
    private lateinit var m_interval: TextView
    lateinit var m_numOfTradesTextView: TextView
    lateinit var m_pnl: PrivacyModeTextView
    lateinit var m_pnlTag: TextView
    lateinit var m_pnlInfo: View
    /**
     * Holds the last tooltip shown from the P&L info or incomplete-trades info icons. Keeping it
     * lets the start hook and the trade-count observer dismiss it later.
     */
    var m_tooltip: Tooltip? = null
    private lateinit var m_filterPill: View
    private lateinit var m_filtersLayout: LinearLayout
    private lateinit var m_dateRangeTitle: TextView
    private lateinit var m_dateRangePill: View

    override fun loggerName(): String = "UnlimitedTradesFragment"

    override fun createSubscription(
        key: BaseSubscription.SubscriptionKey,
        vararg extraData: Any?
    ): UnlimitedTradesSubscription {
        // Builds the subscription from the key alone; extraData is not used.
        return UnlimitedTradesSubscription(key)
    }

    // region Filters Screen Switches

    /**
     * Set while the filter screen grouping switches are being updated programmatically.
     */
    var isSettingSwitches: Boolean = true

    // endregion

    // region Lifecycle

    override fun onCreateGuarded(savedInstanceState: Bundle?) {
        // Creates the subscription before the view exists, so the restored dialog below and later
        // view setup read the same instance.
        getOrCreateSubscription()

        // Re-initialize the date select dialog if it was restored.
        val fragment = childFragmentManager.findFragmentByTag(
            "DATE_SELECT_BOTTOM_SHEET_DIALOG_FRAGMENT"
        ) ?: return
        (fragment as DateSelectBottomSheetDialogFragment).initData(
            subscription?.dateRange()?.value,
            subscription?.dateInterval()?.value,
            AppConfig.instance().currentAccount()?.isGroupAccount() ?: false
                    || AppConfig.instance().currentAccount()?.isLinkedAccount() ?: false
                    || AppConfig.instance().currentAccount()?.isManagedAccount() ?: false,
            ::dateSelected,
        )
    }

    override fun onCreateViewGuarded(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(
            R.layout.unlimited_trades_fragment,
            container,
            false
        )

        m_progressUIManager = ProgressUIManager(view, R.id.progress_bar)

        // Registered while the view is being created and unregistered in onDestroyViewGuarded.
        // Each new view gets a fresh launcher.
        resultLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
                if (result.resultCode == ResultCodes.SUCCESS) {
                    val data = result.data
                    val newFilters: String? = (
                            if (data != null && data.extras != null)
                                data.extras!!.getString(FILTERS)
                            else
                                null
                            )

                    subscription?.setFiltersFromJson(newFilters)
                }
            }

        // Starts disabled. The availableTradesCount observer enables it once at least one trade is
        // available.
        m_searchIcon = view.findViewById<ImageView>(R.id.search_icon).apply {
            isEnabled = false
            setOnClickListener {
                activity?.run {
                    // Sends the current filters, the selected filters, the interval text on screen
                    // and the incomplete-trades flag (false when unknown). The result returns
                    // through resultLauncher.
                    SymbolSearchActivity.start(
                        this, resultLauncher,
                        subscription?.filtersJson(),
                        subscription?.selectedFiltersJson(),
                        m_interval.text.toString(),
                        subscription?.hasIncompleteTrades()?.value ?: false,
                    )
                }
            }
        }

        // Starts disabled, like the search icon, and is enabled by the same availableTradesCount
        // observer.
        m_filterPill = view.findViewById<LinearLayout>(R.id.filter_pill).apply {
            isEnabled = false
            setOnClickListener {
                FilterTradesBottomSheetDialogFragment.show(
                    childFragmentManager
                )
            }
        }

        m_clearFiltersButton = view.findViewById<TextView>(R.id.clear_button_textview).apply {
            setOnClickListener {
                m_filtersAdapter?.clearAll()
            }
        }

        m_tradeListContainer = view.findViewById(R.id.listContainer)

        // Removing the item animator stops change animations when the list is resubmitted.
        // setHasFixedSize tells the RecyclerView that content changes do not alter its own size.
        view.requireViewById<RecyclerView>(R.id.trades_list).apply {
            setItemAnimator(null)
            setHasFixedSize(true)
            m_tradesRecyclerView = this
        }

        view.requireViewById<RecyclerView>(R.id.filters_recyclerview).apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            m_filtersRecyclerView = this
        }

        m_interval = view.requireViewById(R.id.interval)

        m_numOfTradesTextView = view.requireViewById(R.id.num_of_trades)

        // The pill is clickable only while the companion flag isPnlPActive is set. The same check
        // is repeated inside the click handler.
        view.requireViewById<PrivacyModeTextView>(R.id.pnl).run {
            isEnabled = isPnlPActive()
            setOnClickListener {
                if (isPnlPActive()) {
                    // The new choice must be persisted before setPnlPill runs, because setPnlPill
                    // reads the persisted flag to decide whether to append "%".
                    val newPnlType = !PersistentSettings.Instance.isPnlPercentageShown()
                    PersistentSettings.Instance.setPnlPercentageShown(newPnlType)
                    setPnlPill(getPnlValue(newPnlType))
                }
            }

            m_pnl = this
        }

        m_pnlTag = view.requireViewById(R.id.pnl_tag)

        m_pnlInfo = view.requireViewById<View>(R.id.pnl_info).apply {
            setOnClickListener {
                // The tooltip type is chosen in priority order: incomplete trades first, then more
                // data pending, otherwise the plain P&L info.
                m_tooltip = (TooltipFactory.instance().create(
                    context,
                    if (subscription?.hasIncompleteTrades()?.value == true) {
                        TooltipType.PNL_UNAVAILABLE_INCOMPLETE_INFO
                    }
                    else if (subscription?.hasMore()?.value == true){
                        TooltipType.PNL_UNAVAILABLE_INFO
                    } else {
                        TooltipType.PNL_INFO
                    },
                    Gravity.TOP or Gravity.END
                ))
                m_tooltip?.show(baseActivity?.contentView() as ViewGroup, m_pnlInfo)
            }
        }

        m_filtersLayout = view.requireViewById(R.id.filters_linearlayout)

        // The Runnable is run by the has-more panel to open activity statements. The info icon's
        // tooltip is kept in m_tooltip so it can be dismissed later.
        m_hasMoreUIManager = HasMoreUIManager(
            view,
            R.id.has_more_panel,
            R.id.has_more,
            R.id.has_more_info,
            Runnable {
                openActivityStatements()
            },
            true
        ).apply {
            setOnInfoClickListener {
                m_tooltip = (TooltipFactory.instance().create(
                    this@UnlimitedTradesFragment.context,
                    TooltipType.INCOMPLETE_TRADES_INFO,
                    Gravity.TOP or Gravity.END
                ))
                m_tooltip?.show(baseActivity?.contentView() as ViewGroup, it)
            }
        }

        m_dateRangeTitle = view.requireViewById(R.id.date_range_picker_textview)

        m_dateRangePill = view.requireViewById<View>(R.id.date_range_picker_pill).apply {
            setOnClickListener {
                // Opens the date sheet with the current range, the current interval and the same
                // group/linked/managed account flag as in onCreateGuarded. The chosen value comes
                // back through dateSelected.
                DateSelectBottomSheetDialogFragment.show(childFragmentManager).initData(
                    subscription?.dateRange()?.value,
                    subscription?.dateInterval()?.value,
                    AppConfig.instance().currentAccount()?.isGroupAccount() ?: false
                            || AppConfig.instance().currentAccount()?.isLinkedAccount() ?: false
                            || AppConfig.instance().currentAccount()?.isManagedAccount() ?: false,
                    ::dateSelected,
                )
            }
        }

        m_sortSelectorUIManager =
            SortSelectorUIManager(
                view,
                R.id.sort_picker_pill,
                R.id.sort_picker_textview
            ).apply {
                setOnPillClickListener {
                    // Passes the current sort type so the sheet can show it. The choice returns
                    // through sortSelected.
                    SortSelectBottomSheetDialogFragment.show(
                        childFragmentManager,
                        subscription?.sortType()?.value,
                        ::sortSelected,
                    )
                }
            }

        m_noResultUIManager =
            NoResultUIManager(
                view,
                R.id.empty_state,
                R.id.empty_image,
                R.id.empty_text,
                R.id.retry_button,
                R.id.activity_statements_button,
                R.id.revert_to_legacy_button,
                R.id.clear_filters_btn
            ).apply {
                setOnRetryClickListener {
                    subscription?.retry()
                }
                setOnActivityStatementsClickListener {
                    openActivityStatements()
                }
                setOnRevertToLegacyClickListener {
                    // Writes the preference before refreshTradesFragment, so the refresh can see
                    // the request for the legacy trades screen.
                    Preferences.putBoolean(
                        "FORCE_LEGACY_TRADES",
                        true
                    )
                    this@UnlimitedTradesFragment.refreshTradesFragment()
                }
                setOnClearFiltersClickListener {
                    m_filtersAdapter?.clearAll()
                }
            }

        m_contractClarificationLogic =
            ContractClarificationLogic(
                view,
                R.id.cd_contract_clarification_container,
            )

        showFeatureIntroBanner(
            view.findViewById(R.id.banner)
        )

        return view
    }

    override fun onDestroyViewGuarded() {
        m_progressUIManager = null
        m_noResultUIManager = null
        m_sortSelectorUIManager = null
        m_hasMoreUIManager = null

        // The fragment instance can outlive its view. Detaching the adapters and clearing these
        // fields keeps the destroyed view hierarchy from staying reachable through them.
        m_tradesRecyclerView.adapter = null
        m_filtersRecyclerView.adapter = null

        m_unlimitedTradesAdapter = null
        m_filtersAdapter = null

        // destroy() is called before the field is cleared, so the clarification view is released
        // while a reference to it still exists.
        m_contractClarificationLogic?.destroy()
        m_contractClarificationLogic = null

        resultLauncher?.unregister()
        resultLauncher = null

        super.onDestroyViewGuarded()
    }


    companion object {
        /**
         * Extras key read in the search result callback to get the filters JSON.
         */
        const val FILTERS: String = "UNLIMITED_TRADES_FILTERS"
        const val SELECTED_FILTERS: String = "UNLIMITED_TRADES_SELECTED_FILTERS"

        /**
         * Lives in the companion, so one value is shared by every instance of this fragment in the
         * process and is not persisted. It starts as false on each process start.
         */
        private var isPnlPActive = false

        /**
         * Toggles the state of the "isPnlPActive" flag.
         */
        fun togglePnlPActive() {
            // Flips the shared flag. Pills already on screen read it again only on their next
            // click, privacy change or view creation.
            setPnlPActive(!isPnlPActive())
        }

        /**
         * Retrieves the current state of the "isPnlPActive" flag.
         *
         * @return `true` if PnL percentage is active, `false` otherwise.
         */
        fun isPnlPActive(): Boolean {
            return isPnlPActive
        }

        /**
         * Sets the state of the "isPnlPActive" flag.
         *
         * @param value The new state of the "isPnlPActive" flag.
         */
        fun setPnlPActive(value: Boolean) {
            isPnlPActive = value
        }

        /** Whether the alternate P&L display is switched on (its feature switch). */
        fun isAlternatePnlEnabled(): Boolean = control.FeatureFlags.isAlternatePnlEnabled()
    }

    /**
     * Falls back to the PnL amount when PnL % is selected but not active
     */
    init {
        // Runs at each construction, before any view exists. With the flag at its default of
        // false, a persisted percentage choice is cleared here.
        if (PersistentSettings.Instance.isPnlPercentageShown() && !isPnlPActive()) PersistentSettings.Instance.setPnlPercentageShown(false)
    }

    @Throws(JSONException::class)
    override fun onViewCreatedGuarded(
        view: View,
        savedInstanceState: Bundle?
    ) {
        // The base implementation runs first, before this fragment adds its adapters and
        // observers.
        super.onViewCreatedGuarded(view, savedInstanceState)

        // Listens on the activity's fragment manager with this fragment as lifecycle owner. The
        // result arguments are ignored; only the persisted refresh flag decides whether to reload.
        activity?.supportFragmentManager?.setFragmentResultListener(
            "zenralio.activity.feedback.feedback_bottom_sheet",
            this
        ) { _, _ ->
            if (PersistentSettings.Instance.isTradesRefreshNeeded()) {
                refreshTradesFragment()
            }
        }

        // The adapter gets the view lifecycle, not the fragment's, so anything it observes stops
        // when the view is destroyed.
        m_unlimitedTradesAdapter = UnlimitedTradesAdapter(
            getOrCreateSubscription(),
            m_tradesRecyclerView,
            viewLifecycleOwner.lifecycle
        )
        m_tradesRecyclerView.adapter = m_unlimitedTradesAdapter

        // The adapter is also kept in m_filtersAdapter so the two clear buttons can call clearAll
        // on it.
        m_filtersRecyclerView.adapter = FiltersAdapter(this@UnlimitedTradesFragment).also { m_filtersAdapter = it }

        // Must run before setObservers, which reads the lateinit m_filterTradesViewModel.
        findViewModels()
        setObservers()

        // Runs only on first creation. On restore, the launch arguments are not applied again over
        // the subscription's current filters.
        if (savedInstanceState == null) {
            arguments?.let { args ->
                var symbol = args.getString("zenralio.activity.symbol")
                // When no plain symbol argument is given, the symbol is taken from the
                // contract-details parcelable. The lookup yields null if any step of it is
                // missing.
                if (StringUtils.isEmpty(symbol)) {
                    symbol = arguments
                        ?.getParcelable<ContractSelectedParcelable>("zenralio.contractdetails.data")
                        ?.contractInfo()
                        ?.symbol()
                }

                if (symbol != null) {
                    subscription?.let {
                        // Replaces every current filter with a single SYMBOL filter for that
                        // symbol, then asks for fresh data.
                        it.replaceFilters(
                            setOf(FilterTradesViewModel.TradeFilter(
                                value = symbol,
                                tradeFilterType = FilterTradesViewModel.TradeFilterType.SYMBOL)
                            ),
                            false
                        )

                        it.refresh()
                    }
                }
            }
        }
    }

    /**
     * Refreshes the trades when needed and no filter is applied
     */
    override fun refreshUponResumeIfNeeded() {
        if (PersistentSettings.Instance.isTradesRefreshNeeded() && !filterApplied()) {
            refreshTradesFragment()
        }
    }

    /**
     * Removes the filter from both the subscription and the view model, so the chips and the
     * filter sheet stay in step.
     */
    override fun removeFilter(filter: FilterTradesViewModel.TradeFilter) {
        subscription?.removeFilter(filter)
        m_filterTradesViewModel.removeFilter(filter)
    }

    /**
     * Clears the subscription's filters and resets the view model's filters together, for the same
     * reason.
     */
    override fun resetFilters() {
        subscription?.clearFilters()
        m_filterTradesViewModel.resetFilters()
    }

    override fun resetFilter() {
        // noop
    }

    override fun onEnterParameterizedQueryContractSearch() {
        // noop
    }

    override fun onExitFromParameterizedQueryContractSearch() {
        // noop
    }
    // endregion

    // region MVVM Setup

    private fun findViewModels() {
        activity?.run {
            // Scoped to the activity, so any component asking the same activity's provider gets
            // this instance. If the fragment is detached, the field stays unset.
            m_filterTradesViewModel = ViewModelProvider(this)[FilterTradesViewModel::class.java]
        }
    }

    private fun setObservers() {
        val tradesSubscription: UnlimitedTradesSubscription = getOrCreateSubscription()

        m_progressUIManager?.bind(viewLifecycleOwner, tradesSubscription.requestState())

        m_noResultUIManager?.bind(
            viewLifecycleOwner,
            tradesSubscription.requestState(),
            tradesSubscription.availableTradesCount(),
            tradesSubscription.trades(),
            tradesSubscription.activityStatementsLink(),
        )

        // The list is shown only after a successful request that produced at least one trade. In
        // every other state it is hidden.
        tradesSubscription.requestState().observe(viewLifecycleOwner) {
            m_tradeListContainer.visibility = if (
                    it == UnlimitedTradesSubscription.RequestState.SUCCEEDED
                    && tradesSubscription.trades().value?.isNotEmpty() == true
                )
                View.VISIBLE
            else
                View.GONE
            // A long-running request offers a five-second snackbar whose Cancel action calls
            // cancelRequest on the subscription.
            if (it == UnlimitedTradesSubscription.RequestState.IN_PROGRESS_LONG) {
                Snackbar.make(
                    m_tradesRecyclerView,
                    AndroidResources.getString(R.string.TRADES_LONG_LASTING_LOADING),
                    5000
                )
                    .setAction(AndroidResources.getString(R.string.CANCEL)) { subscription?.cancelRequest() }
                    .apply {
                        addCallback(object : BaseTransientBottomBar.BaseCallback<Snackbar>() {})
                    }
                    .show()
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Collection runs only while the view is STARTED and restarts on each return. An
                // emission that arrives while the user is scrolling is skipped, not queued.
                tradesSubscription.tradesFlow().collect {
                    if (!m_unlimitedTradesAdapter!!.isUserScrolling()) {
                        // Wait a moment to let the list settle
                        delay(125)
                        m_unlimitedTradesAdapter!!.submitList(it)
                        launch(Dispatchers.Main) {
                            val firstVisibleItem =
                                (m_tradesRecyclerView.getLayoutManager() as LinearLayoutManager?)!!
                                    .findFirstVisibleItemPosition()

                            // The list snaps back to the top only if the user was already near it.
                            // For example, a first visible position of 1 scrolls to 0, while a
                            // position of 5 stays where it is.
                            if (firstVisibleItem <= 1) {
                                m_tradesRecyclerView.scrollToPosition(0)
                            }
                        }
                    }
                }
            }
        }

        // Each time the view reaches STARTED, the view model receives the filter data built from
        // the current trades again.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                setupFilters()
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Each return to STARTED dismisses any tooltip left open from before.
                m_tooltip?.dismiss()
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Each return to STARTED rebinds every visible row.
                m_unlimitedTradesAdapter?.notifyDataSetChanged()
            }
        }

        m_hasMoreUIManager?.bind(
            viewLifecycleOwner,
            tradesSubscription.hasMore(),
            tradesSubscription.hasIncompleteTrades(),
            tradesSubscription.filters(),
            tradesSubscription.activityStatementsLink()
        )

        // The trades LiveData feeds the same adapter as tradesFlow above, but without the scroll
        // check or the delay.
        tradesSubscription.trades().observe(viewLifecycleOwner, m_unlimitedTradesAdapter!!::submitList)

        tradesSubscription.showPnlOnly().observe(viewLifecycleOwner) {
            // Visibility is computed again here because showNumberOfTrades depends on showPnlOnly.
            m_numOfTradesTextView.visibility = if (showNumberOfTrades()) View.VISIBLE else View.GONE
        }

        tradesSubscription.numberOfTrades().observe(viewLifecycleOwner) { numberOfTrades: Int? ->
            m_numOfTradesTextView.text =
                AndroidResources.formatString(
                    R.string.NUM_OF_TRADES,
                    NumberFormat.getNumberInstance(NumberUtils.locale)
                        .format(numberOfTrades)
                )
            m_numOfTradesTextView.visibility = if (showNumberOfTrades()) View.VISIBLE else View.GONE

            // && binds tighter than ||. The P&L views show when showPnlOnly is true, or when it is
            // not true and the count is positive. A null flag with a count of 0 hides them; a
            // count of 3 shows them.
            val pnl =
                tradesSubscription.showPnlOnly().value == true
                    || !(tradesSubscription.showPnlOnly().value ?: false)
                    && numberOfTrades != null && numberOfTrades > 0

            m_pnl.visibility = if (pnl) View.VISIBLE else View.GONE
            m_pnlTag.visibility = if (pnl) View.VISIBLE else View.GONE
            m_pnlInfo.visibility = if (pnl) View.VISIBLE else View.GONE
            m_tooltip?.dismiss()
        }

        tradesSubscription.dateRange().observe(viewLifecycleOwner) { range: DateSelectBottomSheetDialogFragment.PreCreatedDateRange ->
            m_dateRangeTitle.text = range.desc
        }

        m_sortSelectorUIManager?.bind(
            viewLifecycleOwner,
            tradesSubscription.sortType(),
            tradesSubscription.trades()
        )

        // The two dates are compared with equals. When they are equal, a single date is shown;
        // otherwise the text is "start - end", each date in the default locale's date format.
        tradesSubscription.dateInterval().observe(viewLifecycleOwner) { pair: Pair<Date, Date> ->
            val first = pair.first
            val second = pair.second
            m_interval.text =
                if (first == second) {
                    DateFormat.getDateInstance().format(first)
                }
                else {
                    "${DateFormat.getDateInstance().format(first)} - ${DateFormat.getDateInstance().format(second)}"
                }
        }

        // Only one of these two observers updates the pill, depending on whether the percentage or
        // the amount is currently persisted as the choice.
        tradesSubscription.pnl().observe(viewLifecycleOwner) {
            if (!PersistentSettings.Instance.isPnlPercentageShown()) {
                setPnlPill(it)
            }
        }

        tradesSubscription.pnlPercentage().observe(viewLifecycleOwner) {
            if (PersistentSettings.Instance.isPnlPercentageShown()) {
                setPnlPill(it)
            }
        }

        tradesSubscription.filters().observe(viewLifecycleOwner) {
            // The chips are shown only when the subscription reports that filters are not hidden,
            // or when there is no subscription (then the layout is hidden). The submit assumes the
            // filters value is not null.
            if (subscription?.filtersHidden() == false) {
                m_filtersLayout.visibility = View.VISIBLE
                m_filtersAdapter?.submitFilters(it!!.toList())
            } else {
                m_filtersLayout.visibility = View.GONE
            }
        }

        m_filterTradesViewModel.selectedFilters().observe(viewLifecycleOwner) { data ->
            if (data != null) {
                // Filters chosen in the filter sheet reach the subscription through the shared
                // view model; a null selection is ignored.
                subscription?.applyFilters(data)
            }
        }

        m_filterTradesViewModel.filtersRequested().observe(viewLifecycleOwner) {
            setupFilters()
        }

        // Both the search icon and the filter pill are enabled only when at least one trade is
        // available. The count must not be null.
        tradesSubscription.availableTradesCount().observe(viewLifecycleOwner) { size ->
            m_searchIcon.isEnabled = size!! > 0
            m_filterPill.isEnabled = size > 0
        }

        tradesSubscription.contractClarifications().observe(viewLifecycleOwner) { contractDetailsUpdate ->
            m_contractClarificationLogic?.let {
                // The clarification is reset before each new value, so an earlier one does not
                // stay on screen.
                it.reset()
                it.show(
                    contractDetailsUpdate!!,
                    ContractClarificationOrigin.POSITION_LIST
                )
            }
        }

        tradesSubscription.activityStatementsLink().observe(viewLifecycleOwner) { linkInfo ->
            if (linkInfo != null && FeatureFlags.isActivityStatementsEnabled()) {
                // Adds a "go to activity statements" entry to the filter sheet's options, only
                // when a link exists and the feature switch is on.
                m_filterTradesViewModel.setExtraOptions(
                    listOf(
                        FilterListItem.FilterOptionItem(
                            R.drawable.ic_statements,
                            AndroidResources.getString(R.string.GO_TO_ACTIVITY_STATEMENTS),
                            {
                                openActivityStatements()
                            }
                        )
                    )
                )
            }
        }

        tradesSubscription.isSingleAccount().observe(viewLifecycleOwner) { shouldShowGrouping ->
            shouldShowGrouping?.let {
                // The observed value is negated before it is passed. A false value therefore adds
                // the GROUP_BY_ACCOUNT switch, and a true value leaves only GROUP_BY_ID.
                setupFiltersScreenSwitches(!it)
            }
        }
    }

    /**
     * Shows the feature intro banner unless it was dismissed and keeps the PnL pill
     * in sync with the privacy mode
     */
    private fun showFeatureIntroBanner(introView: View) {
        PersistentSettings.Instance?.let { settings ->
            if (!settings.isFeatureIntroBannerDismissed()) {
                introView.visibility = View.VISIBLE
                introView.findViewById<View>(R.id.ivClose).setOnClickListener {
                    PersistentSettings.Instance?.setFeatureIntroBannerDismissed(true)
                    introView.animate()
                        .alpha(0f)
                        .setDuration(500)
                        .setListener(
                            object : AnimatorListenerAdapter() {
                                override fun onAnimationEnd(animation: Animator) {
                                    introView.visibility = View.GONE
                                }
                            })
                }
            }
            // Registered on the view lifecycle, whether or not the banner is shown. While privacy
            // mode is on, the pill is disabled and grey; otherwise its state and colour follow the
            // flag and the current P&L value.
            getViewLifecycleOwner().lifecycle.addObserver(PrivacyModeObserver({
                m_pnl.setBackgroundTintList(
                    when {
                        it -> {
                            m_pnl.isEnabled = false
                            ColorStateList.valueOf(
                                BaseUIUtil.getThemeColor(
                                    context,
                                    R.attr.fg_tertiary
                                )
                            )
                        }
                        else -> {
                            m_pnl.isEnabled = isPnlPActive()
                            m_pnl.isPrivacyModeActive
                            val showPnlDollars =
                                PersistentSettings.Instance.isPnlPercentageShown()
                            val pnl =
                                getPnlValue(showPnlDollars)
                            ColorStateList.valueOf(
                                BaseUIUtil.getPnlColor(
                                    NumberUtils.formatDecimal(pnl, 2),
                                    context
                                )
                            )
                        }
                    }
                )
            }))
        }
    }
    //endregion

    // region UI

    @SuppressLint("SetTextI18n")
    fun setPnlPill(pnl: Double) {
        // The value is formatted to two decimals first. The colour is the tertiary theme colour
        // under privacy mode, and otherwise comes from getPnlColor applied to that string.
        val pnlColor = NumberUtils.formatDecimal(pnl, 2).let {
            when {
                m_pnl.isPrivacyModeActive ->
                    ColorStateList.valueOf(
                        BaseUIUtil.getThemeColor(
                            m_pnl.context,
                            R.attr.fg_tertiary
                        )
                    )

                else ->
                    ColorStateList.valueOf(
                        BaseUIUtil.getPnlColor(
                            it,
                            m_pnl.context
                        )
                    )
            }
        }

        m_pnl.apply {
            backgroundTintList = pnlColor

            text =
                when {
                    // NaN, which getPnlValue returns when there is no subscription or no value,
                    // leaves the pill blank and does not set the privacy display mode.
                    pnl.isNaN() -> ""
                    else -> {
                        initPrivacyDisplayMode(PrivacyDisplayMode.HIDE)

                        // The percentage is formatted without a currency and gets a "%" suffix.
                        // The amount uses the subscription's currency.
                        if (PersistentSettings.Instance.isPnlPercentageShown()) {
                            KeyboardUtils.formatAmount(
                                null,
                                NumberUtils.formatDecimal(pnl, 2),
                                true
                            ) + "%"
                        }
                        else {
                            KeyboardUtils.formatAmount(
                                subscription?.currency(),
                                NumberUtils.formatDecimal(pnl, 2),
                                true
                            )
                        }
                    }
                }
        }
    }

    /**
     * Determines whether the number of trades is shown: the request did not fail or hit
     * midnight, there is no more data to load, the number is known and only the PnL is not
     * requested
     */
    internal fun showNumberOfTrades(): Boolean {
        // A missing hasMore counts as false, and a missing count becomes -1, which fails the
        // check. A count of 0 with no failure and nothing more to load still shows "0 trades".
        val subcription = getOrCreateSubscription()
        val isLoading = subcription.requestState().value
        val hasMore = subcription.hasMore().value ?: false
        val numberOfTrades = subcription.numberOfTrades().value ?: -1
        val filterTradesLoading = subcription.showPnlOnly().value ?: false
        return isLoading != UnlimitedTradesSubscription.RequestState.FAILED_BACKEND
            && isLoading != UnlimitedTradesSubscription.RequestState.FAILED_SSO
            && isLoading != UnlimitedTradesSubscription.RequestState.MIDNIGHT
            && !hasMore
            && numberOfTrades > -1
            && !filterTradesLoading
    }

    /**
     * Called when the user selects a date range from the bottom sheet
     *
     * @param option The selected date range option
     * @param dateRange The start and end [Date] of the range
     */
    internal fun dateSelected(option: DateSelectBottomSheetDialogFragment.PreCreatedDateRange, dateRange: Pair<Date, Date>) {
        subscription?.setDateRange(option, dateRange)
    }

    /**
     * Called when the user selects a sort type from the bottom sheet
     */
    internal fun sortSelected(type: SortSelectBottomSheetDialogFragment.SortType) {
        // Forwards the sort type to the subscription, with false as its second argument.
        subscription?.setSortType(type, false)
    }

    // endregion

    // region Filter View

    /**
     * Splits the active filters into those shown on the filters screen and the rest,
     * and submits the trades matching the rest together with the former to the view model.
     */
    fun setupFilters() {
        val includedFromFilterClarificationScreen =
            ArrayList<FilterTradesViewModel.TradeFilter>()
        val filtersScreenFields =
            HashSet<FilterTradesViewModel.TradeFilter>()

        (
            subscription?.filters()?.value
                ?.forEach {
                    // A null showOnFiltersScreen counts as not shown. Filters shown on the screen
                    // go to the first list, and every other filter goes to the set used to narrow
                    // the trades.
                    if (
                        it.tradeFilterType.showOnFiltersScreen == true
                    )
                        includedFromFilterClarificationScreen.add(it)
                    else
                        filtersScreenFields.add(it)
                }
        )

        // The result is null when there is no subscription or no trades. Otherwise it holds the
        // trades that match the filters not shown on the screen.
        val filteredData = subscription?.let {
            it.allTrades()?.filterTo(ArrayList<AggTradeDataService.TradeRecord>()) {
                FilterTradesViewModel.TradeFilterType.matches(it, filtersScreenFields)
            }
        }

        m_filterTradesViewModel.setFilterData(filteredData, includedFromFilterClarificationScreen)
    }

    private fun setupFiltersScreenSwitches(isSingleAccount: Boolean) {
        // The list can hold two entries despite the initial capacity of one. The account switch
        // comes first when it is added; without a persisted value it defaults to off, while
        // GROUP_BY_ID defaults to on.
        val switches = ArrayList<FilterListItem.FilterGroupItem>(1)

        if (isSingleAccount) {
            switches.add(
                UnlimitedTradesSubscription.UnlimitedTradesGroupingType.GROUP_BY_ACCOUNT.let { filterItem ->
                    FilterListItem.FilterGroupItem(
                        filterItem.id,
                        filterItem.title,
                        filterItem.persistedData ?: false
                    )
                }
            )
        }

        switches.add(
            UnlimitedTradesSubscription.UnlimitedTradesGroupingType.GROUP_BY_ID.let { filterItem ->
                FilterListItem.FilterGroupItem(
                    filterItem.id,
                    filterItem.title,
                    filterItem.persistedData ?: true
                )
            }
        )

        // Set before the switches are pushed, so code reading it can tell this update apart from
        // one the user made.
        isSettingSwitches = true
        m_filterTradesViewModel.setGroupingSwitches(switches)
    }

    /**
     * true selects pnlPercentage and false selects pnl. A missing subscription or value gives NaN,
     * which setPnlPill shows as blank.
     */
    private fun getPnlValue(showPnlDollars: Boolean): Double {
        return (
                subscription?.let {
                    when (showPnlDollars) {
                        true -> it.pnlPercentage().value
                        else -> it.pnl().value
                    }
                }
                ?: Double.NaN
        )
    }

    // endregion

    // region Misc

    internal fun openActivityStatements() {
        // Does nothing until the subscription has an activity statements link. Otherwise it opens
        // the link's target with its options.
        subscription?.activityStatementsLink()?.value?.let {
            AppContext.instance().openLink(
                it.target(),
                true,
                it.options()
            )
        }
    }

    /**
     * Nothing to do here; changes to the filters arrive through the observers set up in
     * setObservers.
     */
    override fun filterChanged() {}
}
