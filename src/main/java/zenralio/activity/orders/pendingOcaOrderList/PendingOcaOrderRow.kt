package zenralio.activity.orders.pendingOcaOrderList

import orderstream.Disclosure

/** One order row of the pending one-cancels-another list; first and last shape the row's frame. */
data class PendingOcaOrderRow(
    val id: String,
    val orderRecord: Disclosure,
    val isFirst: Boolean,
    val isLast: Boolean,
)
