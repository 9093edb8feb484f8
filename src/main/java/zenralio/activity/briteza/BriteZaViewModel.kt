/*
 * Keeps a selectable list of contracts built from the conids in the params and publishes every
 * change as a new BriteZaViewState through a state flow. Each record maps to an id and each id to
 * a holder; the filter builds a second map holding the same holder objects, so editing an item
 * through either map shows in both. The visible list is always rebuilt from the filtered map, and
 * the selected count is measured against that map to drive the select-all checkbox.
 */
package zenralio.activity.briteza

import zenralio.activity.orders.orderconditions.OrderConditionFields
import zenralio.shared.activity.base.ActivityBaseHolder
import zenralio.shared.activity.base.BaseSubscription
import zenralio.shared.util.BaseUIUtil
import app.contracts2.ConidEx
import control.AppConfig
import control.MktDataChangesSet
import control.Record
import control.RecordFieldSource
import kotlinx.coroutines.flow.MutableStateFlow
import marketdata.ColumnIds
import marketdata.IntFlags
import contract.ContractDetailsBuilder.ContractDetailsRequest
import briteza.BriteZaFragmentParams
import briteza.BriteZaViewState
import selectorstate.SelectableItemHolder
import briteza.QuoteItemsHolder as SelectedContractsHolder
import utils.KeyboardUtils

class BriteZaViewModel(
    key: BaseSubscription.SubscriptionKey,
    params: BriteZaFragmentParams
) : ActivityBaseHolder(key), RecordFieldSource, BriteZaAdapter.BriteZaListener {


    /**
     * Requested market-data fields: the order-condition template plus symbol, exchange and company
     * name, extended by the params type; also used to ignore unrelated record updates.
     */
    private var fields: IntFlags
    override fun getFields(): IntFlags = fields

    private val itemRefs = mutableMapOf<String, SelectableItemHolder>() // id -> item
    /**
     * Set only by applyFilter, which must run before buildItemList; that is why init filters
     * before creating the state flow.
     */
    private lateinit var filteredItemIdToItemRefMap: MutableMap<String, SelectableItemHolder> // id -> item
    private val recordIds = mutableMapOf<Record, String>() // record -> id
    /**
     * Selected items within the filtered map, recomputed by applyFilter and adjusted by clicks and
     * select-all.
     */
    private var selectedCount = 0

    // current filter, lowercased
    private var filter = ""

    private val stateFlow: MutableStateFlow<BriteZaViewState>


    init {
        fields = IntFlags(
            *OrderConditionFields.requiredTemplate1,
            ColumnIds.SYMBOL,
            ColumnIds.EXCHANGE,
            ColumnIds.COMPANY_NAME
        ).apply {
            this.addAll(params.type.additionalMktDataFlags)
        }

        val recordManager = AppConfig.instance().recordManager()
        params.conIdList.forEach { conid ->
            val ex = ConidEx(conid.toInt().toString())
            val rec = recordManager.getOrCreateRecord(ex, null, null)
            val id = rec.conidExch()
            val symbol = KeyboardUtils.symbol(rec)
            val exchange = KeyboardUtils.exchange(rec)
            // Every item starts unselected; a repeated id overwrites the earlier holder.
            itemRefs[id] = SelectableItemHolder(SelectableContractItem(id, false, symbol, exchange, rec.companyName()))
            recordIds[rec] = id
        }
        applyFilter()

        stateFlow = MutableStateFlow(
            BriteZaViewState(
                buildItemList(),
                params.type,
                false,
                null
            )
        )
    }

    override fun onRecordUpdated(record: Record, changes: MktDataChangesSet?) {
        BaseUIUtil.runOnUiThread {
            // Skip updates that touch none of the requested fields
            if (changes != null && fields.flags().none { changes.changedFields().contains(it) }) {
                return@runOnUiThread
            }

            // The record must be one registered in init, or this lookup throws.
            val ref = itemRefs[recordIds[record]]!!
            val item = ref.item

            val newItem = item.copy(
                symbol = KeyboardUtils.symbol(record),
                exchange = KeyboardUtils.exchange(record),
                companyName = record.companyName()
            )

            // The selection flag survives the copy; only the three display fields are refreshed.
            itemRefs[item.id]!!.item = newItem

            // An item hidden by the filter still gets updated, but the visible list stays the
            // same.
            stateFlow.value = stateFlow.value.copy(itemList = buildItemList())
        }
    }


    val state: BriteZaViewState
        get() = stateFlow.value

    fun getStateFlow(): kotlinx.coroutines.flow.StateFlow<BriteZaViewState> = stateFlow


    override fun onContractClick(id: String) {
        val ref = itemRefs[id]!!
        val item = ref.item
        val new = !item.isSelected

        // Example: 3 filtered items with 2 selected; selecting the third gives 3 == 3, so
        // select-all turns checked.
        when (new) {
            true -> selectedCount++
            false -> selectedCount--
        }

        itemRefs[id]!!.item = item.copy(isSelected = new)


        stateFlow.value = stateFlow.value.copy(
            itemList = buildItemList(),
            isSelectAllChecked = selectedCount == filteredItemIdToItemRefMap.size
        )
    }

    override fun retainRecords() {
        // Only records whose call returns true reach updateRecordSubscriptions, and the call is
        // skipped when none do; releaseRecords follows the same pattern.
        val list = recordIds.filter { it.key.unsubscribeKeepState(this, true) }.keys.toList()
        if (list.isNotEmpty()) {
            AppConfig.instance().updateRecordSubscriptions(list)
        }
    }

    override fun releaseRecords() {
        val list = recordIds.filter { it.key.subscribeInternal(this, true) }.keys.toList()
        if (list.isNotEmpty()) {
            AppConfig.instance().updateRecordSubscriptions(list)
        }
    }

    fun applyFilter() {
        var selected = 0
        // Matches symbol or company name, not exchange, and counts selected matches. Example:
        // filter "ap" over a selected AAPL and an unselected MSFT, both without company names,
        // keeps one item and sets the count to 1.
        val filtered = itemRefs.filter {
            // Always true if keyword is empty
            if (filter.isBlank() ||
                it.value.item.symbol?.lowercase()?.contains(filter) == true ||
                it.value.item.companyName?.lowercase()?.contains(filter) == true
            ) {
                if (it.value.item.isSelected) {
                    selected++
                }
                return@filter true
            }
            false
        }


        filteredItemIdToItemRefMap = filtered.toMutableMap()
        selectedCount = selected
    }

    /**
     * Insertion-ordered maps keep the list in params.conIdList order.
     */
    private fun buildItemList() = mutableListOf<SelectableContractItem>().also {
        filteredItemIdToItemRefMap.forEach { (_, item) ->
            it.add(item.item)
        }
    }

    fun getSelectedRecords(): List<Record> {
        // Scans every item, so selections hidden by the filter are still returned.
        return recordIds.mapNotNull {
            val ref = itemRefs[it.value]!!
            if (ref.item.isSelected) it.key else null
        }
    }


    fun addSelectedToWatchlist() {
        val selectedRecords = getSelectedRecords()

        if (selectedRecords.isEmpty()) return

        when (state.briteZaType) {
            BriteZaType.WATCHLIST -> {
                val contractList = selectedRecords.map {
                    // the contract's exchange and symbol come from its record, so the page keeps them
                    ContractDetailsRequest.Builder(ConidEx(it.conid(), KeyboardUtils.exchange(it) ?: it.getPrimaryExchange())).secType(it.activeSecType())
                        .symbol(KeyboardUtils.symbol(it)).build()
                }
                // Posted as an event inside the state; clearSelection resets it.
                stateFlow.value = stateFlow.value.copy(
                    selectedToBeWatchlistedEvent = SelectedContractsHolder(contractList)
                )
            }

            else -> {}
        }
    }


    fun setFilter(newFilter: String) {
        // Lowercased once here so applyFilter can compare against lowercased symbols and names.
        this.filter = newFilter.lowercase()
        applyFilter()
        stateFlow.value = stateFlow.value.copy(
            itemList = buildItemList(),
            isSelectAllChecked = selectedCount == filteredItemIdToItemRefMap.size
        )
    }

    fun clearSelection() {
        // Changes the field on the current state object directly; no new state is emitted.
        stateFlow.value.selectedToBeWatchlistedEvent = null
    }

    fun toggleSelectAll() {
        val newState = !stateFlow.value.isSelectAllChecked
        // Covers only filtered items, so the count becomes the filtered size or 0; hidden items
        // keep their flags.
        selectedCount = if (newState) filteredItemIdToItemRefMap.size else 0
        stateFlow.value = stateFlow.value.copy(isSelectAllChecked = newState)



        // Holders are shared with itemRefs, so this updates both maps.
        filteredItemIdToItemRefMap.forEach { (id, _) ->
            filteredItemIdToItemRefMap[id]!!.item =
                itemRefs[id]!!.item.copy(isSelected = newState)
        }

        // A second emission carries the rebuilt list after the checkbox state emitted above.
        stateFlow.value = stateFlow.value.copy(itemList = buildItemList())
    }

}
