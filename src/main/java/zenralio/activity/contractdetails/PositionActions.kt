package zenralio.activity.contractdetails

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import app.android.ServiceLocator
import app.contracts.select.ContractSelectedParcelable
import control.Record
import portfolio.PartitionTotals
import zenralio.activity.base.BaseActivity
import zenralio.activity.contractdetails2.OrderActionsHelper

/**
 * The actions of the position section's buttons: closing the position (or a partition's share of
 * it), exit strategy, roll and delivery. Orders open the order ticket through OrderActionsHelper.
 */
object PositionActions {

    private fun helper(fragment: Fragment, contract: ContractSelectedParcelable?, record: Record?): OrderActionsHelper? {
        val activity = fragment.activity as? BaseActivity ?: return null
        val data = contract ?: record?.let { ContractSelectedParcelable.fromRecord(it) } ?: return null
        return OrderActionsHelper(activity, data)
    }

    /** Opens the ticket that closes the position (the partition's share when given): the opposite side, the held size. */
    @JvmStatic
    fun closePosition(fragment: Fragment, record: Record?, partition: PartitionTotals?, contract: ContractSelectedParcelable?, side: Char, animate: Boolean) {
        helper(fragment, contract, record)?.createClosePositionOrder(partition?.position() ?: record?.position())
    }

    /** A combo position closes like any other: an order of the whole combo for the held size. */
    @JvmStatic
    fun closeCombo(fragment: Fragment, record: Record?, contract: ContractSelectedParcelable?, animate: Boolean) {
        helper(fragment, contract, record)?.createClosePositionOrder(record?.position())
    }

    /** A position held elsewhere (external) is closed on a ticket of the contract marked as a close. */
    @JvmStatic
    fun closeExternal(context: Context?, conid: Int, animate: Boolean) {
        context ?: return
        val intent = Intent(context, ServiceLocator.getActivityRouter().getOrdersActivity())
        intent.putExtra("zenralio.contractdetails.data", ContractSelectedParcelable(conid, null, false))
        intent.putExtra("zenralio.act.contractdetails.orderClose", true)
        context.startActivity(intent)
    }

    @JvmStatic
    fun openExitStrategy(fragment: Fragment, record: Record?, contract: ContractSelectedParcelable?, partitionId: String?) {
        val activity = fragment.activity as? BaseActivity ?: return
        val data = contract ?: record?.let { ContractSelectedParcelable.fromRecord(it) } ?: return
        // the exit strategy screen takes the held position's side (its brackets close it, on the other side)
        val side = if (record?.isLong() == false) 'S' else 'B'
        // its result reopens this screen's extras as the order ticket (handleExitStrategyResult): on the held side, the brackets opposite
        activity.intent.putExtra("zenralio.act.contractdetails.orderSide", side)
        OrderActionsHelper.showExitStrategyForSide(activity, data, side, null)
    }

    /** Rolling opens the ticket of a combo that closes the held contract and opens a later one. */
    @JvmStatic
    fun rollPosition(fragment: Fragment, record: Record?, animate: Boolean) {
        helper(fragment, null, record)?.createOrderWithOptions(record?.position())
    }

    @JvmStatic
    fun openDelivery(fragment: Fragment, record: Record?, contract: ContractSelectedParcelable?, activityClass: Class<*>, extras: android.os.Bundle?) {
        val intent = Intent(fragment.requireContext(), activityClass)
        intent.putExtra("zenralio.contractdetails.data", contract ?: record?.let { ContractSelectedParcelable.fromRecord(it) })
        extras?.let { intent.putExtras(it) }
        fragment.startActivity(intent)
    }
}
