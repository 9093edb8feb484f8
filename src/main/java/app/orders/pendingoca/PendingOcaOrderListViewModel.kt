/*
 * Keeps the pending OCA order list view state in step with an order stream. Subscribing starts the
 * stream for the group and account in params, and unsubscribing stops it. Each listener callback
 * does its work inside BaseTwsPlatform.post. There recordsByOrderId and the group row are rebuilt
 * or patched, and a new PendingOcaOrderListViewState is published on viewStateFlow. The main order
 * from params is never given a row.
 */
package app.orders.pendingoca

import amc.table.ListState
import zenralio.activity.orders.oca.OneCancelsAnotherGroupType
import zenralio.activity.orders.pendingOcaOrderList.OcaSelectionState
import zenralio.activity.orders.pendingOcaOrderList.PendingOcaGroupRow
import zenralio.activity.orders.pendingOcaOrderList.PendingOcaOrderRow
import zenralio.shared.activity.base.ActivityBaseHolder
import zenralio.shared.activity.base.BaseSubscription
import zenralio.shared.app.BaseTwsPlatform
import orderstream.Disclosure
import orderstream.OrderStream
import orderstream.StreamRequests
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class PendingOcaOrderListViewModel(key: BaseSubscription.SubscriptionKey, val params: PendingOcaOrderListFragmentParams) : ActivityBaseHolder(key),
    OrderStream.Listener {
    private val ocaOrderStream = OrderStream("pending_oca_order_list", this)
    /**
     * Created once with a random id, so the same selection row heads every rebuilt list.
     */
    private val selectionState = OcaSelectionState(UUID.randomUUID().toString())
    private var ocaGroup: PendingOcaGroupRow? = null
    /**
     * Insertion order follows batch iteration order, and that is the order rows are shown in.
     */
    public val recordsByOrderId: LinkedHashMap<Long, PendingOcaOrderRow> = LinkedHashMap<Long,PendingOcaOrderRow>()
    val viewStateFlow: MutableStateFlow<PendingOcaOrderListViewState> = MutableStateFlow(PendingOcaOrderListViewState(emptyList(), ListState.LOADING))

    /**
     * The order is fixed: the selection row, then order rows, then the group row once a type code
     * has been seen.
     */
    private fun buildItems(): List<Any> {
        val items = mutableListOf<Any>()

        items.add(selectionState)

        items.addAll(recordsByOrderId.values)

        ocaGroup?.let { group -> items.add(group) }

        return items
    }

    public override fun onSubscribe() {
        ocaOrderStream.start(StreamRequests.pendingOca(params.ocaGroupId, params.orderAccount))
    }

    public override fun onUnsubscribe() {
        ocaOrderStream.stop()
    }

    val viewState: StateFlow<PendingOcaOrderListViewState>
        get() = viewStateFlow

    /**
     * Keeps the current items and only switches the list state to ERROR.
     */
    override fun onStreamError(message: String) {
        BaseTwsPlatform.post {
            viewStateFlow.value = viewStateFlow.value
                .copy(listState = ListState.ERROR)
        }
    }

    override fun onOrdersUpdated(
        batch: Map<Long, Disclosure>,
        appendix: Long?,
        ordersOfAccount: List<*>?
    ) {
        BaseTwsPlatform.post {
            // Same set of orders: only the changed row is replaced, the main order never gets a row
            if (appendix != null && batch.size == recordsByOrderId.size && batch.keys.containsAll(recordsByOrderId.keys)) {
                if (appendix == params.mainOrderId) {
                    // Returning from post also skips the group update and the state publish below.
                    return@post
                }
                val newOrderRecord = batch[appendix]!!
                val existingRow = recordsByOrderId[appendix]!!
                recordsByOrderId[appendix] = PendingOcaOrderRow(
                    id = existingRow.id,
                    orderRecord = newOrderRecord,
                    isFirst = existingRow.isFirst,
                    isLast = existingRow.isLast,
                )
            } else {
                recordsByOrderId.clear()
                var mainOrderPosition: Int? = null
                // Computed up front because a row just before the main order can only be marked
                // last if the main order is known to follow.
                val mainInBatch = batch.values.any { it.orderId() == params.mainOrderId }
                batch.entries.forEachIndexed { index, entry ->
                    val orderId = entry.value.orderId()
                    if (orderId == params.mainOrderId) {
                        mainOrderPosition = index
                    }
                    if (orderId != params.mainOrderId) {
                        recordsByOrderId[entry.key] = PendingOcaOrderRow(
                            id = orderId.toString(),
                            orderRecord = entry.value,
                            isFirst = when (mainOrderPosition) {
                                null -> index == 0
                                else -> index == 1
                            },
                            isLast = when (index) {
                                batch.size - 1 -> true
                                else -> when (mainOrderPosition) {
                                    null -> mainInBatch && index == batch.size - 2
                                    else -> false
                                }
                            },
                        )
                    }
                }
            }
            // The type comes from the first batch value, and an empty batch leaves the group row
            // alone. The group row gets a random id once, and later type changes keep that id.
            batch.values.firstOrNull()?.ocaTypeCode()?.let { ocaTypeCode ->
                val newType = OneCancelsAnotherGroupType.getByCodeName(ocaTypeCode)
                val existing = ocaGroup
                if (existing == null) {
                    ocaGroup = PendingOcaGroupRow(UUID.randomUUID().toString(), newType)
                } else if (existing.type != newType) {
                    ocaGroup = existing.withType(existing.id, newType)
                }
            }
            viewStateFlow.value = viewStateFlow.value.let {
                it.copy(
                    itemList = buildItems(),
                    listState = if (recordsByOrderId.isEmpty()) ListState.EMPTY else ListState.LOADED
                )
            }
        }
    }

}
