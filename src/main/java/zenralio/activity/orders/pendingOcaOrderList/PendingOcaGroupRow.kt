package zenralio.activity.orders.pendingOcaOrderList

import zenralio.activity.orders.oca.OneCancelsAnotherGroupType

/** The row that shows the group's type, after the order rows. */
data class PendingOcaGroupRow(val id: String, val type: OneCancelsAnotherGroupType) {
    fun withType(id: String, type: OneCancelsAnotherGroupType) = PendingOcaGroupRow(id, type)
}
