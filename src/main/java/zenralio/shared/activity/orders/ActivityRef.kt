package zenralio.shared.activity.orders

import android.app.Activity
import android.view.View
import ic.OrderPreviewRequest
import orders.OrderRequest
import orders.OrderRulesResponse

/**
 * The screen side of an order controller: the screen's activity and views, the order request the
 * screen's fields make, and the screen's answers to rules, previews and submits.
 */
interface ActivityRef {
    /** The screen's activity, or null while none is attached. */
    val activity: Activity?

    fun updateMainOrderFromOrderData()

    fun processOrderRules(data: OrderRulesResponse?, action: Char)

    /** The order the screen's fields describe, or null when they describe none; invalid input throws. */
    @Throws(messages.InvalidDataException::class)
    fun createOrderRequest(creationParams: OrderRequestFlags): OrderRequest?

    fun orderRequestFailed(contract: String?)

    fun onOrderPreviewData(response: OrderPreviewRequest.OrderPreviewData?)

    fun onOrderSubmitted(activity: Activity, modelId: Long?, conid: String?)

    fun findViewById(resId: Int): View?

    /** True for an order that joins another order's one-cancels-another group. */
    fun isOCASecondaryOrder(): Boolean = false

    /** The id the screen gave its order before the server did, or null. */
    fun localOrderId(): String? = null

    fun onOcaGroupChanged() {}

    /** The order's schedule (recurring investment) changed. */
    fun onScheduleChanged() {}
}
