/*
 * Holds the state of the unlimited trades list and rebuilds it. requestTrades asks
 * AggTradeDataService for the current account's trades, and the reply comes back through
 * m_handler, which drops it unless its id is the pending one. A good reply replaces m_allTrades
 * and calls rebuild. rebuild filters, groups and sorts that list into header and trade rows, and
 * recomputes the count and P&L. Filter, sort and switch changes only call rebuild, while date
 * range changes and refreshes start a new request. LiveData values are set directly, so these
 * calls belong on the main thread; post moves reply handling there.
 */
package zenralio.activity.trades.unlimited

import android.os.Handler
import android.os.Looper
import androidx.core.util.Pair
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.orders.ui2.AbstractOrdersSubscription
import app.resources.AndroidResources
import control.AppConfig
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import org.json.JSONArray
import org.json.JSONObject
import prefs.Preferences
import tables.ListFilter
import ws.services.AggTradeDataService
import zenralio.activity.trades.dateselect.DateSelectBottomSheetDialogFragment
import zenralio.activity.trades.filtertrades.FilterTradesViewModel
import zenralio.activity.trades.sortselect.SortSelectBottomSheetDialogFragment
import zenralio.app.R
import zenralio.shared.activity.base.BaseSubscription
import java.text.DateFormat
import java.util.Date

/**
 * The data of the unlimited trades list: the current account's executions in the chosen date
 * range (AggTradeDataService), narrowed by the filters, sorted, grouped and headed by day (with
 * the day's realized P&L), the list's P&L and the request state.
 */
class UnlimitedTradesSubscription(key: BaseSubscription.SubscriptionKey) : AbstractOrdersSubscription(key) {

    /**
     * IN_PROGRESS_SHORT turns into IN_PROGRESS_LONG when a request is still pending after
     * LONG_REQUEST_MILLIS.
     */
    enum class RequestState { NONE, IN_PROGRESS_SHORT, IN_PROGRESS_LONG, SUCCEEDED, FAILED_BACKEND, FAILED_SSO, MIDNIGHT }

    /** The grouping switches of the filter sheet; the choice is kept in the preferences. */
    enum class UnlimitedTradesGroupingType(val id: String, private val titleResId: Int) {
        /**
         * The id is also the preference key suffix, for example
         * "UNLIMITED_TRADES_GROUP_BY_ACCOUNT".
         */
        GROUP_BY_ACCOUNT("GROUP_BY_ACCOUNT", R.string.GROUP_BY_ACCOUNT),
        GROUP_BY_ID("GROUP_BY_ID", R.string.GROUP_EXECUTIONS_BY_ORDER);

        val title: String get() = AndroidResources.getString(titleResId)

        /** The stored choice; null while the user never set it. */
        var persistedData: Boolean?
            get() = if (Preferences.contains(prefKey())) Preferences.getBoolean(prefKey(), false) else null
            set(value) {
                // Setting null removes the key, so the getter returns null again and rebuild falls
                // back to its default.
                if (value == null) Preferences.remove(prefKey()) else Preferences.putBoolean(prefKey(), value)
            }

        private fun prefKey() = "UNLIMITED_TRADES_$id"

        companion object {
            /**
             * A null or unknown id gives null, and applySwitches then skips that switch.
             */
            fun byId(id: String?): UnlimitedTradesGroupingType? = values().firstOrNull { it.id == id }
        }
    }

    /** A switch whose state the list applies. */
    interface Togglable {
        val id: String
        val isOn: Boolean
    }

    /** The link of the activity statements page. */
    class LinkInfo(private val target: String, private val options: Any?) {
        fun target(): String = target
        fun options(): Any? = options
    }

    class TradeListResult(
        val trades: List<TradeRecent>,
        val moreToLoad: Boolean,
        val isOverloaded: Boolean,
        val lastId: String?,
        val dateFrom: Date?,
        val dateTo: Date?,
        val accountIdForReq: String?
    )

    interface TradeRequestHandler {
        fun handleSuccess(requestId: String?, result: TradeListResult)
        fun handleError(requestId: String?)
    }

    /**
     * Main-thread handler for the long-request timer and for post.
     */
    private val m_main = Handler(Looper.getMainLooper())

    val m_requestState = MutableLiveData(RequestState.NONE)
    private val m_trades = MutableLiveData<List<IUnlimitedTradeItem>>(emptyList())
    /**
     * Holds the same row list as m_trades, for Flow collectors.
     */
    private val m_tradesFlow = MutableStateFlow<List<IUnlimitedTradeItem>>(emptyList())
    /**
     * Size of the last reply before any filter; m_numberOfTrades counts the rows after filtering.
     */
    private val m_availableTradesCount = MutableLiveData(0)
    private val m_numberOfTrades = MutableLiveData<Int?>()
    private val m_hasMore = MutableLiveData(false)
    private val m_hasIncompleteTrades = MutableLiveData(false)
    private val m_showPnlOnly = MutableLiveData(false)
    private val m_pnl = MutableLiveData<Double>()
    private val m_pnlPercentage = MutableLiveData<Double>()
    private val m_pnlUnavailable = MutableLiveData(false)
    private val m_filters = MutableLiveData<Set<FilterTradesViewModel.TradeFilter>>(emptySet())
    private val m_sortType = MutableLiveData(SortSelectBottomSheetDialogFragment.SortType.MOST_RECENT)
    private val m_dateRange = MutableLiveData<DateSelectBottomSheetDialogFragment.PreCreatedDateRange>()
    private val m_dateInterval = MutableLiveData<Pair<Date, Date>>()
    private val m_activityStatementsLink = MutableLiveData<LinkInfo?>()
    private val m_contractClarifications = MutableLiveData<String?>()
    private val m_isSingleAccount = MutableLiveData<Boolean?>()
    /**
     * One-shot signals: a consumer acts on Unit and then resets the value to null. A StateFlow
     * does not re-emit an equal value, so without the reset the next Unit would go unseen.
     */
    private val m_scrollSignal = MutableStateFlow<Unit?>(null)
    private val m_snackbar = MutableStateFlow<Unit?>(null)
    private val m_tradeSelection = MutableStateFlow<TradeRecent?>(null)

    /**
     * Trades of the last successful reply, unfiltered; rebuild always starts from this list.
     */
    private var m_allTrades: List<TradeRecent> = emptyList()
    /**
     * Id of the pending request, or null when none is pending. Replies carrying any other id are
     * ignored.
     */
    private var m_requestId: String? = null
    private var m_currency: String? = null
    /**
     * Checks the state when it runs, so a timer that fires after the request finished or failed
     * leaves the state unchanged.
     */
    private val m_longRequest = Runnable {
        if (m_requestState.value == RequestState.IN_PROGRESS_SHORT) {
            m_requestState.value = RequestState.IN_PROGRESS_LONG
        }
    }

    private val m_handler = object : TradeRequestHandler {
        override fun handleSuccess(requestId: String?, result: TradeListResult) {
            // Drops replies to requests that were replaced or cancelled, for example the old
            // range's reply after the user picked a new range.
            if (requestId != m_requestId) return
            m_requestId = null
            m_main.removeCallbacks(m_longRequest)
            m_allTrades = result.trades
            m_hasMore.value = result.moreToLoad
            // Currency of the first trade that has one; null when none does, and day headers then
            // get an empty currency.
            m_currency = result.trades.firstNotNullOfOrNull { it.record.currency() }
            m_availableTradesCount.value = result.trades.size
            // The state is set after the list, so observers of the state see the new trades.
            rebuild()
            m_requestState.value = RequestState.SUCCEEDED
            // Asks the list to scroll after new data arrives.
            m_scrollSignal.value = Unit
        }

        override fun handleError(requestId: String?) {
            if (requestId != m_requestId) return
            m_requestId = null
            m_main.removeCallbacks(m_longRequest)
            // m_allTrades is not touched, so rows from the previous reply stay on screen under the
            // failed state.
            m_requestState.value = RequestState.FAILED_BACKEND
        }
    }

    /**
     * The list starts on the last 7 days.
     */
    init {
        val range = DateSelectBottomSheetDialogFragment.PreCreatedDateRange.Last7Days
        m_dateRange.value = range
        m_dateInterval.value = interval(range)
    }

    override fun loggerName(): String = "UnlimitedTradesSubscription"

    override fun onStart() {
        super.onStart()
        val accounts = AppConfig.getInstance().accounts()
        // A null account list counts as a single account, which turns off grouping by account.
        m_isSingleAccount.value = accounts == null || accounts.size <= 1
        // Only a subscription that never loaded requests on start. A stop that cancelled a request
        // with trades already shown leaves SUCCEEDED, so no new request is made.
        if (m_requestState.value == RequestState.NONE) {
            requestTrades()
        }
    }

    override fun onStop() {
        super.onStop()
        // Cancels any pending request so its reply is dropped.
        cancelRequest()
    }

    /**
     * Only stores the filter and reports success; no server request starts here.
     */
    override fun setFilter(filter: ListFilter?, requestFromServer: Boolean): Boolean {
        storeFilter(filter)
        return true
    }

    // region requests

    private fun requestTrades() {
        // The previous request is cancelled before a new id replaces it.
        m_requestId?.let { AggTradeDataService.instance().cancel(it) }
        val interval = m_dateInterval.value
        m_requestState.value = RequestState.IN_PROGRESS_SHORT
        // Restarts the long-request timer for this request.
        m_main.removeCallbacks(m_longRequest)
        m_main.postDelayed(m_longRequest, LONG_REQUEST_MILLIS)
        val range = m_dateRange.value
        // A range whose start or end callback returns null sends null for that side. A set end is
        // moved to the end of its day, so trades later on the last day are included.
        m_requestId = AggTradeDataService.instance().requestTrades(
            AppConfig.getInstance().currentAccount()?.accountId,
            if (range?.startDateCallback?.invoke() == null) null else interval?.first,
            if (range?.endDateCallback?.invoke() == null) null else endOfDay(interval?.second),
            false,
            TradeRequestCallback(this, m_handler)
        )
    }

    /**
     * Refresh and retry both rerun the request with the current range.
     */
    fun refresh() = requestTrades()

    fun retry() = requestTrades()

    fun cancelRequest() {
        // Does nothing when no request is pending. Otherwise the state returns to NONE when no
        // trades were ever loaded, and to SUCCEEDED when earlier trades are still shown.
        m_requestId?.let {
            AggTradeDataService.instance().cancel(it)
            m_requestId = null
            m_main.removeCallbacks(m_longRequest)
            m_requestState.value = if (m_allTrades.isEmpty()) RequestState.NONE else RequestState.SUCCEEDED
        }
    }

    /** Runs a reply handler on the main thread. */
    fun post(action: () -> Unit) {
        m_main.post(action)
    }

    /** A new day began: the ranges that end today move on. */
    fun onMidnight() {
        // Recomputes the interval from the range's callbacks and requests again; nothing happens
        // while no range is set.
        m_dateRange.value?.let { setDateRange(it, interval(it)) }
    }

    // endregion

    // region state

    fun requestState(): LiveData<RequestState> = m_requestState
    fun trades(): LiveData<List<IUnlimitedTradeItem>> = m_trades
    fun tradesFlow(): Flow<List<IUnlimitedTradeItem>> = m_tradesFlow
    fun availableTradesCount(): LiveData<Int> = m_availableTradesCount
    fun numberOfTrades(): LiveData<Int?> = m_numberOfTrades
    /**
     * Returns the same LiveData as numberOfTrades.
     */
    fun tradeCount(): LiveData<Int?> = m_numberOfTrades
    fun hasMore(): LiveData<Boolean> = m_hasMore
    fun hasIncompleteTrades(): LiveData<Boolean> = m_hasIncompleteTrades
    fun showPnlOnly(): LiveData<Boolean> = m_showPnlOnly
    fun pnl(): LiveData<Double> = m_pnl
    fun pnlPercentage(): LiveData<Double> = m_pnlPercentage
    fun pnlUnavailable(): LiveData<Boolean> = m_pnlUnavailable
    fun filters(): LiveData<Set<FilterTradesViewModel.TradeFilter>> = m_filters
    fun sortType(): LiveData<SortSelectBottomSheetDialogFragment.SortType> = m_sortType
    fun dateRange(): LiveData<DateSelectBottomSheetDialogFragment.PreCreatedDateRange> = m_dateRange
    fun dateInterval(): LiveData<Pair<Date, Date>> = m_dateInterval
    fun activityStatementsLink(): LiveData<LinkInfo?> = m_activityStatementsLink
    fun contractClarifications(): LiveData<String?> = m_contractClarifications
    fun isSingleAccount(): LiveData<Boolean?> = m_isSingleAccount
    fun scrollSignalFlow(): Flow<Unit?> = m_scrollSignal
    fun snackbarFlow(): Flow<Unit?> = m_snackbar
    fun tradeSelectionFlow(): Flow<TradeRecent?> = m_tradeSelection

    /**
     * These reset the one-shot signals once their consumer has handled them.
     */
    fun onScrollRequestHandled() { m_scrollSignal.value = null }
    fun onSnackbarShown() { m_snackbar.value = null }
    fun onTradeSelected() { m_tradeSelection.value = null }

    /** A trade of the list was picked: its details open. */
    fun selectTrade(trade: TradeRecent) { m_tradeSelection.value = trade }

    /** The currency of the trades' P&L. */
    fun currency(): String? = m_currency

    /** Every trade of the range, before filters. */
    fun allTrades(): List<AggTradeDataService.TradeRecord> = m_allTrades.map { it.record }

    // endregion

    // region date range and sort

    fun setDateRange(option: DateSelectBottomSheetDialogFragment.PreCreatedDateRange, dateRange: Pair<Date, Date>) {
        // The snackbar is raised, but the request below is still made with the chosen range.
        m_dateRange.value = option
        m_dateInterval.value = dateRange
        // A group or linked account may ask for 7 days at most.
        if (!option.allowedForMultiAccount && isMultiAccount()) {
            m_snackbar.value = Unit
        }
        requestTrades()
    }

    fun setSortType(type: SortSelectBottomSheetDialogFragment.SortType, silent: Boolean) {
        // Sorting only rebuilds the loaded trades; nothing is requested. A silent change skips the
        // scroll signal.
        m_sortType.value = type
        rebuild()
        if (!silent) {
            m_scrollSignal.value = Unit
        }
    }

    private fun isMultiAccount(): Boolean {
        val account = AppConfig.getInstance().currentAccount()
        // No current account counts as a single account here.
        return account != null && (account.isGroupAccount() || account.isLinkedAccount() || account.isManagedAccount())
    }

    // endregion

    // region filters

    fun filtersHidden(): Boolean = m_filters.value.isNullOrEmpty()

    fun replaceFilters(filters: Set<FilterTradesViewModel.TradeFilter>, rebuild: Boolean) {
        // The copy keeps the order in which the filters were given.
        m_filters.value = LinkedHashSet(filters)
        if (rebuild) rebuild()
    }

    fun removeFilter(filter: FilterTradesViewModel.TradeFilter) {
        // Rebuilds the rows after the filter is gone.
        m_filters.value = (m_filters.value ?: emptySet()).filter { it != filter }.toSet()
        rebuild()
    }

    fun clearFilters() {
        m_filters.value = emptySet()
        rebuild()
    }

    /** The filters chosen on the filters screen replace those of the screen's types. */
    fun applyFilters(screenFilters: Set<FilterTradesViewModel.TradeFilter>) {
        // Keeps filters whose type is not shown on the filters screen (flag false or null); the
        // screen's selection replaces all the others.
        val kept = (m_filters.value ?: emptySet()).filter { it.tradeFilterType.showOnFiltersScreen != true }
        m_filters.value = LinkedHashSet(kept + screenFilters)
        rebuild()
    }

    fun applySwitches(switches: List<Togglable>, programmatic: Boolean) {
        // Programmatic switch changes are neither stored nor rebuilt.
        if (programmatic) return
        for (s in switches) {
            // Switches whose id is not a grouping type are skipped, and the list is still rebuilt.
            UnlimitedTradesGroupingType.byId(s.id)?.persistedData = s.isOn
        }
        rebuild()
    }

    /** The filters as JSON: [{"value":..,"type":..}]. */
    fun filtersJson(): String = toJson(allTrades().flatMap { record ->
        FilterTradesViewModel.TradeFilterType.values().mapNotNull { type ->
            type.valueOf(record)?.let { FilterTradesViewModel.TradeFilter(it, type) }
        }
    }.distinct())

    /**
     * Only the chosen filters, in the same JSON form that fromJson reads.
     */
    fun selectedFiltersJson(): String = toJson(m_filters.value ?: emptySet())

    /** Filters picked on the symbol search screen (JSON as filtersJson writes it). */
    fun setFiltersFromJson(json: String?) {
        // A null string leaves the filters unchanged; an empty string clears them.
        if (json == null) return
        replaceFilters(fromJson(json).toSet(), true)
    }

    // endregion

    /** Narrows, sorts and groups the trades into the rows of the list. */
    private fun rebuild() {
        val filters = m_filters.value ?: emptySet()
        // Applies the filters to m_allTrades through TradeFilterType.matches.
        val shown = m_allTrades.filter { FilterTradesViewModel.TradeFilterType.matches(it.record, filters) }
        val sort = m_sortType.value ?: SortSelectBottomSheetDialogFragment.SortType.MOST_RECENT
        // Grouping by order is on until the user turns it off; grouping by account is off by
        // default.
        val byOrder = UnlimitedTradesGroupingType.GROUP_BY_ID.persistedData ?: true
        // Account grouping also needs the account count known to be above one; a null
        // single-account value keeps it off.
        val byAccount = (UnlimitedTradesGroupingType.GROUP_BY_ACCOUNT.persistedData ?: false) && m_isSingleAccount.value == false

        val rows = ArrayList<IUnlimitedTradeItem>()
        // Trades without an account share the "" key. groupBy keeps accounts in the order they
        // first appear in the trades.
        val accounts = if (byAccount) shown.groupBy { it.record.account() ?: "" } else mapOf("" to shown)
        for ((account, trades) in accounts) {
            if (byAccount) rows.add(AccountHeaderItem("A:$account", account))
            rows.addAll(sorted(trades, sort, byOrder, account))
        }

        // Trades whose P&L is NaN are left out; an empty result gives a P&L of 0.0.
        val pnls = shown.map { it.record.pnl() }.filter { !it.isNaN() }
        // Cost sums |quantity × price − P&L| over trades with a nonzero P&L. For example, 10 × 5
        // with a P&L of 10 gives a cost of 40, so the percentage is 10 / 40 × 100 = 25.
        val cost = shown.filter { !it.record.pnl().isNaN() && it.record.pnl() != 0.0 }
            .sumOf { Math.abs(it.record.quantity() * it.record.price() - it.record.pnl()) }
        m_numberOfTrades.value = shown.size
        m_pnl.value = if (pnls.isEmpty()) 0.0 else pnls.sum()
        m_pnlPercentage.value = if (cost == 0.0) 0.0 else pnls.sum() / cost * 100
        // The counts and P&L are set before the rows, so a rows observer reads figures that match
        // them.
        m_trades.value = rows
        m_tradesFlow.value = rows
    }

    private fun sorted(
        trades: List<TradeRecent>,
        sort: SortSelectBottomSheetDialogFragment.SortType,
        byOrder: Boolean,
        account: String
    ): List<IUnlimitedTradeItem> {
        // Symbol sorts break ties by the secondary key, descending.
        val itemOrder: Comparator<BaseLogic> = when (sort) {
            SortSelectBottomSheetDialogFragment.SortType.MOST_RECENT -> TradeItemBySecondarySortKeyDescending
            SortSelectBottomSheetDialogFragment.SortType.SYMBOL_ASCENDING ->
                TradeItemBySortKeyAscending.then(TradeItemBySecondarySortKeyDescending)
            SortSelectBottomSheetDialogFragment.SortType.SYMBOL_DESCENDING ->
                TradeItemBySortKeyDescending.then(TradeItemBySecondarySortKeyDescending)
        }
        val ordered: List<TradeRecent> = if (byOrder) {
            val groupOrder: Comparator<TradeGroup> = when (sort) {
                SortSelectBottomSheetDialogFragment.SortType.MOST_RECENT -> TradeGroupBySecondarySortKeyDescending
                SortSelectBottomSheetDialogFragment.SortType.SYMBOL_ASCENDING -> TradeGroupBySortKeyAscending
                SortSelectBottomSheetDialogFragment.SortType.SYMBOL_DESCENDING -> TradeGroupBySortKeyDescending
            }
            // Trades without an order id group by their own id, so each one forms its own group.
            // Inside a group, trades run by secondary key, descending.
            trades.groupBy { it.record.orderId() ?: it.id }.values
                .map { TradeGroup(it.sortedWith(TradeItemBySecondarySortKeyDescending)) }
                .sortedWith(groupOrder)
                .flatMap { group -> group.getTrades().map { it as TradeRecent } }
        } else {
            trades.sortedWith(itemOrder)
        }
        // Only the most-recent sort gets day headers; the symbol sorts return the trades alone.
        if (sort != SortSelectBottomSheetDialogFragment.SortType.MOST_RECENT) {
            return ordered
        }
        // Most recent first: the trades of each day under the day's header with its P&L.
        val rows = ArrayList<IUnlimitedTradeItem>()
        val format = DateFormat.getDateInstance()
        // The day key is the secondary sort key's text before its first '-'. groupBy puts all of a
        // day's trades under one header, placed where that day's first trade appears, even when
        // order groups spread the day's trades apart.
        for ((day, dayTrades) in ordered.groupBy { it.secondarySortKey()?.substringBefore('-') ?: "" }) {
            // A day with no numeric P&L gets a NaN header value instead of 0.
            val pnls = dayTrades.map { it.record.pnl() }.filter { !it.isNaN() }
            // The header shows the date of the day's first trade, in the default date format.
            val date = dayTrades.first().record.time()
            rows.add(DateHeaderItem("D:$account:$day", format.format(Date(date)),
                if (pnls.isEmpty()) Double.NaN else pnls.sum(), m_currency ?: ""))
            rows.addAll(dayTrades)
        }
        return rows
    }

    companion object {
        /**
         * Ten seconds until a pending request counts as long.
         */
        const val LONG_REQUEST_MILLIS = 10_000L

        /**
         * A missing end becomes now, and a missing start becomes the end, so two null callbacks
         * give (now, now).
         */
        private fun interval(range: DateSelectBottomSheetDialogFragment.PreCreatedDateRange): Pair<Date, Date> {
            val end = range.endDateCallback.invoke() ?: Date()
            val start = range.startDateCallback.invoke() ?: end
            return Pair(start, end)
        }

        /** The last millisecond of the day of a date. */
        private fun endOfDay(date: Date?): Date? {
            // A time of 09:30 becomes 23:59:59.999 of the same day, in the default time zone.
            if (date == null) return null
            val c = java.util.Calendar.getInstance()
            c.time = date
            c.set(java.util.Calendar.HOUR_OF_DAY, 23)
            c.set(java.util.Calendar.MINUTE, 59)
            c.set(java.util.Calendar.SECOND, 59)
            c.set(java.util.Calendar.MILLISECOND, 999)
            return c.time
        }

        /**
         * The type is written by its enum name, which fromJson reads back through valueOf.
         */
        private fun toJson(filters: Collection<FilterTradesViewModel.TradeFilter>): String {
            val array = JSONArray()
            for (f in filters) {
                array.put(JSONObject().put("value", f.value).put("type", f.tradeFilterType.name))
            }
            return array.toString()
        }

        /**
         * Null or empty input gives an empty list. A missing key throws JSONException, and an
         * unknown type name throws IllegalArgumentException.
         */
        fun fromJson(json: String?): List<FilterTradesViewModel.TradeFilter> {
            val out = ArrayList<FilterTradesViewModel.TradeFilter>()
            if (json.isNullOrEmpty()) return out
            val array = JSONArray(json)
            for (i in 0 until array.length()) {
                val o = array.getJSONObject(i)
                out.add(FilterTradesViewModel.TradeFilter(o.getString("value"),
                    FilterTradesViewModel.TradeFilterType.valueOf(o.getString("type"))))
            }
            return out
        }
    }
}
