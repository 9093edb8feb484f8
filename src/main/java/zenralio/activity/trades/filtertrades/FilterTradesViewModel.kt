package zenralio.activity.trades.filtertrades

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.resources.AndroidResources
import zenralio.app.R
import ws.services.AggTradeDataService
import zenralio.activity.trades.unlimited.UnlimitedTradesSubscription

/**
 * State shared by the unlimited trades list and its filter sheet (scoped to the activity): the
 * filter values the loaded trades offer, the chosen ones, the grouping switches and extra actions.
 * The sheet asks for fresh data when it starts showing the values (filtersRequested).
 */
class FilterTradesViewModel : ViewModel() {

    /** One filter: trades whose field of the type equals the value. */
    data class TradeFilter(val value: String, val tradeFilterType: TradeFilterType)

    /**
     * The fields trades are filtered by. Types shown on the filters screen are chosen there; the
     * others (symbol) come from the symbol search and narrow the trades the screen offers.
     */
    enum class TradeFilterType(val titleResId: Int, val showOnFiltersScreen: Boolean?) {
        SYMBOL(R.string.TRADE_FILTER_SYMBOL, false),
        SIDE(R.string.TRADE_FILTER_SIDE, true),
        SEC_TYPE(R.string.TRADE_FILTER_SEC_TYPE, true),
        ACCOUNT(R.string.TRADE_FILTER_ACCOUNT, true);

        val title: String get() = AndroidResources.getString(titleResId)

        fun valueOf(record: AggTradeDataService.TradeRecord): String? = when (this) {
            SYMBOL -> record.symbol()
            SIDE -> record.side()
            SEC_TYPE -> record.secType()
            ACCOUNT -> record.account()
        }

        companion object {
            /** Values of one type match any of them; every type with values must match. */
            @JvmStatic
            fun matches(record: AggTradeDataService.TradeRecord, filters: Collection<TradeFilter>): Boolean =
                filters.groupBy { it.tradeFilterType }.all { (type, values) ->
                    values.any { it.value == type.valueOf(record) }
                }
        }
    }

    private val m_selectedFilters = MutableLiveData<Set<TradeFilter>?>()
    private val m_filtersRequested = MutableLiveData<Unit>()
    private val m_selection = MutableLiveData<List<TradeFilter>>(emptyList())
    private val m_filterGroups = MutableLiveData<List<FilterListItem.FilterGroupItem>>()
    private val m_optionItems = MutableLiveData<List<FilterListItem.FilterOptionItem>>()
    private val m_filterItems = MutableLiveData<List<FilterListItem.FilterTypeItem>>()

    /** The values the trades offer; showing them asks the list for fresh data first. */
    private val m_filterList = object : MutableLiveData<List<TradeFilter>>() {
        override fun onActive() {
            super.onActive()
            m_filtersRequested.value = Unit
        }
    }

    val filterGroups: LiveData<List<FilterListItem.FilterGroupItem>> get() = m_filterGroups
    val filterList: LiveData<List<TradeFilter>> get() = m_filterList
    val selection: LiveData<List<TradeFilter>> get() = m_selection
    val filterItems: LiveData<List<FilterListItem.FilterTypeItem>> get() = m_filterItems
    val optionItems: LiveData<List<FilterListItem.FilterOptionItem>> get() = m_optionItems

    fun selectedFilters(): LiveData<Set<TradeFilter>?> = m_selectedFilters

    fun filtersRequested(): LiveData<Unit> = m_filtersRequested

    /**
     * The trades the sheet offers values of (already narrowed by the filters not on the screen),
     * and the screen's filters chosen now.
     */
    fun setFilterData(trades: List<AggTradeDataService.TradeRecord>?, selected: List<TradeFilter>) {
        val values = LinkedHashSet<TradeFilter>()
        val types = LinkedHashSet<TradeFilterType>()
        for (type in TradeFilterType.values()) {
            if (type.showOnFiltersScreen != true) continue
            trades?.mapNotNull { type.valueOf(it) }?.distinct()?.sorted()?.forEach {
                values.add(TradeFilter(it, type))
                types.add(type)
            }
        }
        m_filterItems.value = types.map { FilterListItem.FilterTypeItem(it) }
        m_filterList.value = values.toList()
        m_selection.value = selected
    }

    fun setExtraOptions(options: List<FilterListItem.FilterOptionItem>) {
        m_optionItems.value = options
    }

    fun setGroupingSwitches(switches: List<FilterListItem.FilterGroupItem>) {
        m_filterGroups.value = switches
    }

    fun removeFilter(filter: TradeFilter) {
        m_selection.value = (m_selection.value ?: emptyList()).filter { it != filter }
    }

    fun resetFilters() {
        m_selection.value = emptyList()
    }

    /** The values checked on the sheet become the list's filters of the screen's types. */
    fun saveSelectedOptions(selected: Set<TradeFilter>) {
        if (selected.toList() != m_selection.value) {
            m_selection.value = selected.toList()
            m_selectedFilters.value = selected
        }
    }

    /**
     * Keeps the grouping switches as the sheet left them; a changed switch applies the chosen
     * filters again, so the list is grouped anew.
     */
    fun saveSelectedGroups(groups: List<FilterListItem.FilterGroupItem>) {
        var changed = false
        for (group in groups) {
            val type = UnlimitedTradesSubscription.UnlimitedTradesGroupingType.byId(group.id) ?: continue
            if (type.persistedData != group.checked) {
                type.persistedData = group.checked
                changed = true
            }
        }
        m_filterGroups.value = groups
        if (changed) {
            m_selectedFilters.value = (m_selection.value ?: emptyList()).toSet()
        }
    }
}
