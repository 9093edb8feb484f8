package ocadata

import oca.OcaChildOrder
import zenralio.activity.orders.oca.OneCancelsAnotherGroupType

/**
 * What the one-cancels-another screen shows: the group's type, its staged orders (the primary
 * first) and whether the group may be confirmed.
 */
data class OcaViewState(
    val selectedGroup: OneCancelsAnotherGroupType?,
    val rows: List<OcaChildOrder>,
    val doneEnabled: Boolean
)
