package ocadata

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import oca.OcaManager
import zenralio.shared.activity.base.BaseSubscription

/**
 * The one-cancels-another screen's model over the staged group (OcaManager): its view state,
 * discarding an order, and whether the group changed since the screen opened.
 */
class OcaOrderSubscription(key: BaseSubscription.SubscriptionKey) : BaseSubscription(key) {
    private val openedWith = OcaManager.instance().stagedOrders()
    private val openedType = OcaManager.instance().stagedGroupType()
    private val viewState = MutableStateFlow(currentState())

    fun viewStateFlow(): StateFlow<OcaViewState> = viewState

    /** The group's orders or type differ from those the screen opened with. */
    fun isModified(): Boolean =
        OcaManager.instance().stagedOrders() != openedWith || OcaManager.instance().stagedGroupType() != openedType

    /** Drops the staged order from the group. */
    fun requestDiscard(localOrderId: String) {
        OcaManager.instance().remove(localOrderId)
        refresh()
    }

    fun onGroupTypeChanged() {
        refresh()
    }

    /** The screen is back (from the ticket that staged or changed an order): it takes the group again. */
    override fun onBind(callbacks: zenralio.activity.base.BaseActivityCallbacks) {
        super.onBind(callbacks)
        refresh()
    }

    /** Takes the staged group again (orders added or edited on the child order screen). */
    fun refresh() {
        viewState.value = currentState()
    }

    /** A group is one order and at least one other that it cancels (or reduces). */
    private fun currentState(): OcaViewState {
        val orders = OcaManager.instance().stagedOrders()
        return OcaViewState(OcaManager.instance().stagedGroupType(), orders, orders.size >= 2)
    }
}
