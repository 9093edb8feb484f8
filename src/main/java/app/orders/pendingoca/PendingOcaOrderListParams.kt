package app.orders.pendingoca

/**
 * What the order ticket's pending one-cancels-another panel lists: the group, the order the
 * ticket shows (left out of the list) and whether the server refused that order.
 */
data class PendingOcaOrderListParams(val ocaGroupId: String, val mainOrderId: Long, val isRejected: Boolean)
