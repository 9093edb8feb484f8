package zenralio.activity.orders.pendingOcaOrderList

/** The selection header row of the pending one-cancels-another orders list. */
data class OcaSelectionState(val id: String)
