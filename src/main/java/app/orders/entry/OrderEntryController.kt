/*
 * Builds order requests from the order data held in this controller's fields and passes preview
 * and completion results to the order preview bottom sheet. The constructor wires an
 * `OrderScreenInfo` to an adapter whose `createOrderRequest` calls `buildOrder`, and whose
 * `onOrderPreviewData` stores the preview and tells the fragment. A `PreviewPresenter` built on
 * that helper handles record lookup, retry, refresh, cost reports and preview delivery.
 * `orderData` must be set before any order is built or the controller resumes. `onOrderConfirmed`
 * posts an `OrderDoneTask` that reports the finished order to the fragment once an activity is
 * attached.
 */
package app.orders.entry

import account.Account
import android.app.Activity
import android.view.View
import zenralio.shared.activity.base.ActivityBaseHolder
import zenralio.shared.activity.base.BaseSubscription
import zenralio.shared.activity.orders.ActivityRef
import zenralio.shared.activity.orders.BaseOrderSubscriptionLogic
import zenralio.shared.activity.orders.OrderDataParcelable
import zenralio.shared.activity.orders.OrderEntryCallbacks
import zenralio.shared.activity.orders.OrderRequestFlags
import zenralio.shared.activity.orders.OrderScreenInfo
import zenralio.shared.activity.orders.OrderSubscriptionLogic
import zenralio.shared.activity.orders.OrderSubmitContext
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import zenralio.shared.orders.preview.OrderPreviewBottomSheetDialogFragment
import app.contracts.select.ContractSelectedParcelable
import control.AppConfig
import control.Record
import ic.OrderPreviewRequest
import app.orderinfo.OrderSymbolInfo
import orders.OrderRequest
import orders.OrderRulesResponse
import strings.StringUtils
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Order entry logic behind [OrderPreviewBottomSheetDialogFragment]: builds [OrderRequest]s from
 * [OrderDataParcelable] and passes preview and completion results to the fragment.
 */
class OrderEntryController(
    key: BaseSubscription.SubscriptionKey?,
    record: Record,
    mode: Char
) : OrderSubscriptionLogic(key), OrderEntryCallbacks {

    /**
     * Read with !! by buildOrder, so it must be set before any request is built; it is also
     * rebound to the presenter on every resume.
     */
    var orderData: OrderDataParcelable? = null
    /**
     * OrderDoneTask reads this with !!, so it must be set before a confirmed order's task reaches
     * an attached activity; buildOrder takes its side from orderSheetHelper instead.
     */
    var side: Char? = null
    var sourceTag: String? = null
    /**
     * Passed to both factory methods and reported back to the fragment in onOrderDone.
     */
    var conid: String? = null
    /**
     * A non-empty value switches buildOrder to a swap order and becomes that order's target
     * conidEx.
     */
    var swapTargetConid: String? = null
    /**
     * When null, selectedContract falls back to a contract built from the current record.
     */
    var quoteSource: ContractSelectedParcelable? = null
    var symbolInfo: OrderSymbolInfo? = null
    /**
     * Written by the adapter's onOrderPreviewData; nonTaxableInfo reads its cost report.
     */
    var previewData: OrderPreviewRequest.OrderPreviewData? = null
    /**
     * Set true by prepareTransmit while the sheet's transmit waits for its answer.
     */
    val inProgress = AtomicBoolean(false)

    /**
     * UI state helper.
     */
    val orderSheetHelper: OrderScreenInfo
    /**
     * Copied onto every request buildOrder returns, swap or not.
     */
    var orderNote: String? = null
    var rules: OrderRulesResponse? = null
    /**
     * Given to createOrder as isManualOrEntry; swap orders ignore it.
     */
    var manualFlag: Boolean = false
    /**
     * Set from [onOrderConfirmed]; -1 when no id was given.
     */
    private var orderId: Long? = null
    /**
     * Getting the record, retrying, refreshing and requesting a cost report all delegate to this
     * presenter.
     */
    private val orderPresenter: BaseOrderSubscriptionLogic

    /**
     * The helper is built first because the presenter is constructed from it; record and mode
     * reach the helper through setRecord and setSide.
     */
    init {
        // Most adapter callbacks are no-ops; the activity, request creation, preview delivery,
        // record and contract lookup, and message state are the only ones that do any work.
        orderSheetHelper = OrderScreenInfo(this, this, object : ActivityRef {
            override val activity: Activity?
                get() = this@OrderEntryController.activity()

            override fun updateMainOrderFromOrderData() {}
            override fun processOrderRules(data: OrderRulesResponse?, action: Char) {}
            // The creation flags are ignored: every request comes from buildOrder.
            override fun createOrderRequest(creationParams: OrderRequestFlags): OrderRequest? = buildOrder()
            override fun orderRequestFailed(contract: String?) {}
            // The preview is stored before the fragment is notified, so the fragment can read
            // previewData and nonTaxableInfo during onOrderPreview.
            override fun onOrderPreviewData(response: OrderPreviewRequest.OrderPreviewData?) {
                previewData = response
                getFragment()?.onOrderPreview()
            }

            override fun onOrderSubmitted(activity: Activity, modelId: Long?, conid: String?) {}
            override fun findViewById(resId: Int): View? = null
            override val recordOrSnapshot: Record? get() = getRecord()
            override fun selectedContract(): ContractSelectedParcelable =
                quoteSource ?: ContractSelectedParcelable.fromRecord(getRecord())
            // The preview sheet starts no screen of its own.
            override fun registerForActivityResult(callback: ActivityResultCallback<ActivityResult>): ActivityResultLauncher<Intent> =
                throw UnsupportedOperationException("the order preview starts no screen for a result")
            override fun setMessageState(message: String?) = this@OrderEntryController.setMessageState(message)
            // The preview has no account choice and no one-cancels-another group to edit.
            override fun showAccountNotSelectedDialog() {}
            override fun showOcaRemoveDialog() {}
        }).apply { setRecord(record); setSide(mode) }
        orderPresenter = PreviewPresenter(orderSheetHelper)
    }

    /**
     * The account comes from the app-wide configuration, not from orderData.
     */
    override fun getAccount(): Account? = AppConfig.getInstance().account
    /** The symbol the sheet was opened for. */
    var symbol: String? = null
    /** A cost report was asked for and waits for the storage permission. */
    var costReportPending = false

    override fun getRecordForOrder(): Record? = getRecord()
    override fun onClear() {}
    override fun showMessage(message: String) = super<OrderSubscriptionLogic>.showMessage(message)

    /** The preview asked for has come: the sheet reads it next. */
    fun onDataReceived() = setPreviewRequested(false)

    /** The order goes out now: the sheet's transmit is in progress until the answer. */
    fun prepareTransmit() = inProgress.set(true)

    /** The cost report of the order now on the sheet. */
    fun requestCostReport(submitContext: OrderSubmitContext?) =
        orderPresenter.requestCostReport(buildOrder(), submitContext)

    /** The note on the preview's cost report about the order's tax status, or null. */
    fun nonTaxableInfo(): String? = previewData?.getCostReport()?.optString("nonTaxableInfo", null)
    /**
     * The safe cast yields null for any other fragment type, so callers using ?. then do nothing.
     */
    override fun getFragment(): OrderPreviewBottomSheetDialogFragment? =
        super.getFragment() as? OrderPreviewBottomSheetDialogFragment
    /**
     * getRecordForOrder, recordOrSnapshot and selectedContract all resolve the record through
     * this.
     */
    override fun getRecord(): Record? = orderPresenter.getCurrentRecord()

    /**
     * True only when swapTargetConid passes StringUtils.isNotEmpty.
     */
    private fun isSwap() = StringUtils.isNotEmpty(swapTargetConid)

    override fun retryOrder() {
        orderPresenter.retryOrder()
    }

    override fun isCqeRetryAllowed() = true
    /** Returns null when the record or its contract details are missing. */
    fun isPreviewValid(): Boolean? = getRecord()?.contractDetail?.isValid()
    override fun notifyClosed() {}

    override fun createOrderRequest2(): OrderRequest = buildOrder()

    /**
     * A null id is stored as -1, so a confirmation without an id gives orderId -1L.
     */
    override fun onOrderConfirmed(modelId: Long?, lPrice: Long?, message: String?) {
        orderId = if( modelId != null ) modelId else -1L
        // The task keeps the raw modelId and maps null to -1 itself when it reports.
        OrderDoneTask( modelId ).notifyStateChanged()
    }
    override fun onOrderSubmit(confirmId: Long?, serverErrorMsg: Long?, isReply: Boolean) {}
    override fun clearFailedOrderState() {}

    /**
     * Swap orders take neither side nor manualFlag. Regular orders take their side from
     * orderSheetHelper with !!, so a missing side throws here.
     */
    fun buildOrder() : OrderRequest {
        val request: OrderRequest = if( isSwap() )
            OrderFactory.createSwapOrder( orderData!!, conid, swapTargetConid )
        else OrderFactory.createOrder( orderData!!, conid, orderSheetHelper.getSide()!!, manualFlag )
        request.setOrderNote( orderNote )
        return request
    }

    override fun onResume() {
        super.onResume()
        // The data are rebound after the superclass resume on every resume, so changes made while
        // paused take effect.
        orderPresenter.bindOrderData( orderData )
    }

    override fun onRefresh() = orderPresenter.refreshData()
    override fun isPrintViewEnabled() = true

    /**
     * Sends each preview it handles to its order callbacks' onOrderPreviewData.
     */
    private class PreviewPresenter( setup: OrderScreenInfo ) : BaseOrderSubscriptionLogic( setup ) {
        override fun handlePreview( request: OrderPreviewRequest.OrderPreviewData? ) = getOrderCallbacks().onOrderPreviewData( request )
    }

    /**
     * Because this is an inner class, conid and side are read when an activity attaches, not when
     * the order was confirmed.
     */
    private inner class OrderDoneTask(val modelId: Long?) : ActivityBaseHolder.BaseOpenState() {
        override fun onActivityAttached( activity: Activity ) {
            getFragment()?.onOrderDone( conid, modelId ?: -1L, side!! )
        }
    }

    companion object
}
