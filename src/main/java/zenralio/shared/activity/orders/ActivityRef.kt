package zenralio.shared.activity.orders

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import app.contracts.select.ContractSelectedParcelable
import control.Record
import ic.OrderPreviewRequest
import orders.OrderRequest
import orders.OrderRulesResponse

/**
 * The screen side of an order controller: the screen's activity and views, the order request the
 * screen's fields make, and the screen's answers to rules, previews and submits.
 */
interface ActivityRef : OrderRequestCallback {
    /** The screen's activity, or null while none is attached. */
    val activity: Activity?

    fun processOrderRules(data: OrderRulesResponse?, action: Char)

    /** The order the screen's fields describe, or null when they describe none; invalid input throws. */
    @Throws(messages.InvalidDataException::class)
    fun createOrderRequest(creationParams: OrderRequestFlags): OrderRequest?

    fun onOrderPreviewData(response: OrderPreviewRequest.OrderPreviewData?)

    fun onOrderSubmitted(activity: Activity, modelId: Long?, conid: String?)

    fun findViewById(resId: Int): View?

    /** The screen's record, or the snapshot it was opened with while the record has no data. */
    val recordOrSnapshot: Record?

    /** The contract the screen trades. */
    fun selectedContract(): ContractSelectedParcelable

    /** Registers for the result of a screen this one starts (before the screen is started). */
    fun registerForActivityResult(callback: ActivityResultCallback<ActivityResult>): ActivityResultLauncher<Intent>

    /** Shows a message (an error or a server's answer) in the screen's message line. */
    fun setMessageState(message: String?)

    fun showAccountNotSelectedDialog()

    /** Asks whether to drop the staged one-cancels-another orders. */
    fun showOcaRemoveDialog()

    /** True for an order that joins another order's one-cancels-another group. */
    fun isOCASecondaryOrder(): Boolean = false

    /** The id the screen gave its order before the server did, or null. */
    fun localOrderId(): String? = null

    fun onOcaGroupChanged() {}

    /** The order's schedule (recurring investment) changed. */
    fun onScheduleChanged() {}
}
