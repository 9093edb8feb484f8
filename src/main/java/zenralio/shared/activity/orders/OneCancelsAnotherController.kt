/*
 * Drives the one-cancels-another panel of an order entry row, keeping it in step with the staged
 * child orders and group type held by the OcaManager singleton. Order rules, the holder's security
 * type and its new or wizard state decide whether the panel shows, and the staged orders are
 * rendered as inflated rows with a footer. The add, edit and header clicks all go through
 * confirmAndSave. That method checks the account, the cash quantity and the allocation, stores the
 * current order as the primary group order, and then launches a request through the registered
 * activity launcher. A modified result flows back into onStagedOrdersChanged, which compares its
 * cached copies with the manager, then rebuilds the rows and notifies listeners.
 */
package zenralio.shared.activity.orders

import account.Account
import account.AllocationMethods

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentResultListener

import app.android.ServiceLocator
import app.contracts.select.ContractSelectedParcelable
import app.contracts2.SecurityType
import app.orders.pendingoca.PendingOcaOrderListParams
import app.resources.ids.LayoutIds
import app.resources.ids.ViewIds

import zenralio.activity.orders.AttachedOrderType
import zenralio.activity.orders.AttachedOrderViews
import zenralio.activity.orders.oca.OneCancelsAnotherGroupType
import zenralio.activity.orders.oca.OneCancelsAnotherRules
import zenralio.shared.app.BaseTwsPlatform
import zenralio.shared.persistent.OrderEntryIntro
import zenralio.shared.ui.StagedOcaOrderListFooterViewHolder
import zenralio.shared.util.BaseUIUtil
import zenralio.shared.util.ResultCodes

import control.AppConfig
import control.PositionEventType

import messages.InvalidDataException

import orders.OrderRequest
import orders.OrderRulesResponse
import orders.OrderStatusRecord

import oca.OcaChildOrder
import oca.OcaManager

import utils.KeyboardUtils
import utils.Logger
import utils.PrefixedLogger
import utils.ViewInflater
import utils.dialog.TwsDialogFragment
import utils.dialog.TwsDialogFragmentParams

import strings.StringUtils

import java.util.concurrent.atomic.AtomicBoolean

/**
 * The row must contain every view looked up in init. The holder may be null; then saving, staging
 * and rule-based visibility all fall back to doing nothing or staying hidden, and the cached
 * rulesResponse is used in place of the holder's.
 */
class OneCancelsAnotherController(
    private val row: View,
    private val orderEditProvider: ActivityRef,
    private val holder: BaseOrderEntryDataHolder?
) : BaseOrderEditController(row, orderEditProvider.activity) {

    private val logger = PrefixedLogger("OneCancelsAnotherController")
    /**
     * Cached copy of the manager's group type, compared against the live value in
     * onStagedOrdersChanged to decide whether the UI must be rebuilt.
     */
    private var groupType: OneCancelsAnotherGroupType
    /**
     * Cached snapshot of the manager's staged list; rows are rendered from this copy, not from the
     * live list, so it must be refreshed before rebuildStagedRows.
     */
    private var stagedOrders: List<OcaChildOrder>
    /**
     * Holds one badge view, toggled together in refreshOcaState.
     */
    private val badgeViews: List<View>
    private val ocaButton: View?
    private val addButton: View?
    private val removeButton: View?
    private val editContainer: ViewGroup?
    private val orderContainer: ViewGroup
    private val pendingContainer: ViewGroup
    private val footer: StagedOcaOrderListFooterViewHolder
    private val dialogContainer: FrameLayout
    private val visibilityContainer: ViewGroup
    private val resultListener: FragmentResultListener
    private val activityLauncher: ActivityResultLauncher<Intent>
    /**
     * Filled by updateOcaVisibility and passed to requestPermissions in confirmAndSave; it stays
     * null until rules have been applied at least once.
     */
    private var ocaSecTypes: Array<String>? = null
    /**
     * Read back by getRulesResponse only when there is no holder.
     */
    private var rulesResponse: OrderRulesResponse? = null
    /**
     * Set by updatePendingOcaStatus; while true the OCA panel is forced to GONE even when the
     * rules allow it.
     */
    private var isOcoOrder = false

    /**
     * The cached state is read before rebuildStagedRows runs at the end, because that method
     * renders from stagedOrders.
     */
    init {
        groupType = OcaManager.instance().stagedGroupType()
        stagedOrders = OcaManager.instance().stagedOrders()
        badgeViews = listOf(row.findViewById<View>(ViewIds.ocaBadge))
        ocaButton = row.findViewById(ViewIds.ocaButton)
        addButton = row.findViewById(ViewIds.ocaAddButton)
        removeButton = row.findViewById(ViewIds.ocaRemoveButton)
        editContainer = row.findViewById(ViewIds.ocaEditContainer)
        orderContainer = row.findViewById(ViewIds.ocaOrderContainer)
        pendingContainer = row.findViewById(ViewIds.ocaGroupContainer)
        val footerView = row.findViewById<View>(ViewIds.ocaFooter)
        footer = StagedOcaOrderListFooterViewHolder(footerView)
        dialogContainer = row.findViewById(ViewIds.pendingOcaContainer)
        visibilityContainer = row.findViewById(ViewIds.ocaPanel)
        // Kept in a field so that registerResultListener can attach the same listener to any
        // fragment later.
        val resultListener = FragmentResultListener { requestKey: String, result: Bundle ->
            this.onDialogResult(requestKey, result)
        }
        this.resultListener = resultListener
        activityLauncher = orderEditProvider.registerForActivityResult(
            ActivityResultCallback<ActivityResult> { activityResult: ActivityResult -> this.onActivityResult(activityResult) }
        )
        // Only a primary ticket records its local id in the manager; a secondary order leaves the
        // existing primary id alone.
        if (!orderEditProvider.isOCASecondaryOrder()) {
            OcaManager.instance().setPrimaryOrderId(orderEditProvider.localOrderId())
        }
        // Both containers start hidden; updateOcaVisibility and updatePendingOcaStatus decide
        // later whether they appear.
        visibilityContainer.visibility = View.GONE
        dialogContainer.visibility = View.GONE
        ocaButton?.setOnClickListener { view: View -> this.onEditClick(view) }
        addButton?.setOnClickListener { view: View -> this.onAddClick(view) }
        removeButton?.setOnClickListener { view: View -> this.onRemoveClick(view) }
        // A header tap runs the same save path as the edit and add buttons.
        row.findViewById<View>(ViewIds.ocaHeader)?.setOnClickListener { view: View ->
            this.onClearClick(
                view
            )
        }
        rebuildStagedRows()
        footer.bind(StagedOcaOrderListFooterViewHolder.BindParams(OcaManager.instance().stagedGroupType()))
    }

    private fun getSelectedContract(): ContractSelectedParcelable {
        return orderEditProvider.selectedContract()
    }

    override fun refreshOcaState() {
        // The rules come from the holder when present, otherwise from the last applied response,
        // so this re-evaluates visibility without new server data.
        applyRulesResponse(getRulesResponse())
        for (badgeView in this.badgeViews) {
            BaseUIUtil.setVisibleOrGone(badgeView, OrderEntryIntro.OCA.badgeCanBeShown())
        }
    }

    /**
     * Nothing is staged when there is no holder or when it yields no parcelable; the child takes
     * the current local order id, a record snapshot and the selected contract.
     */
    fun addStagedOrder(createOrderRequest: OrderRequest) {
        val parcelable = holder?.toParcelable(OrderDataParcelable.ParcelableContext.SAVE_STATE)
        if (parcelable != null) {
            val ocaChildOrder = OcaChildOrder.create(
                orderEditProvider.localOrderId(),
                createRecordSnapshot(),
                getSelectedContract(),
                parcelable,
                createOrderRequest
            )
            OcaManager.instance().addStagedOrder(ocaChildOrder)
        }
    }

    /**
     * Every staged order gets the same change, both in its saved data and in its request,
     * including any attached profit-taker and stop-loss. For example, side 'B' and value 1.5 are
     * stored in the parcelable as the strings "B" and "1.5", while null stays null.
     */
    fun updateStagedOrderField(name: String?, side: Char?, value: Double?) {
        for (ocaChildOrder in OcaManager.instance().stagedOrders()) {
            val parcelable = ocaChildOrder.orderData()
            // The live manager list is walked, so the cached stagedOrders only reflect the change
            // if the list holds the same objects.
            parcelable.setField(name, side?.toString(), value?.toString())
            val orderRequest = ocaChildOrder.orderRequest()
            orderRequest.setField(name, side, value)
            orderRequest.profitTakerOrder()?.setField(name, side, value)
            orderRequest.stopLossOrder()?.setField(name, side, value)
        }
    }

    /**
     * The key matches the tag used for the cash-quantity dialog in confirmAndSave, which lets
     * onDialogResult recognise the reply.
     */
    fun registerResultListener(fragment: Fragment?) {
        if (fragment != null) {
            fragment.childFragmentManager
                .setFragmentResultListener(
                    "YOUR_ORDER_QUANTITY_CURRENTLY_CURRENCY_MUST_BE_SHARES",
                    fragment, this.resultListener
                )
        }
    }

    /**
     * Decides whether the panel shows and tells the holder whether OCA is allowed. Trace: with a
     * new, non-wizard primary order of a listed security type, allowOca is true and the panel
     * shows. In wizard mode the panel hides, but the holder is still told OCA is allowed. An
     * existing order, an unlisted type, a secondary order or a null holder hide it and report
     * false.
     */
    fun updateOcaVisibility(orderRulesResponse: OrderRulesResponse?) {
        var parsed: OneCancelsAnotherRules? = null

        if (orderRulesResponse != null) {

            val content = orderRulesResponse.ocaRules()

            if (content != null) {
                // Rules arrive as JSON text and are parsed into OneCancelsAnotherRules; a missing
                // response or missing text leaves parsed null.
                parsed = ViewInflater.fromJson(content, OneCancelsAnotherRules::class.java )
            }
        }

        // While the shared pending flag is set, the four default types replace the server list;
        // otherwise an unparsed rule gives an empty list, which allows nothing.
        val filteredOcaSecTypes = if (pendingFlag.get())
            defaultOcaSecTypes
        else
            parsed?.rule()?.secTypes() ?: emptyList()

        this.ocaSecTypes = filteredOcaSecTypes.toTypedArray()

        var allowOca = false
        var orderWizardView: Boolean
        val orderEntryDataHolder = holder
        if (orderEntryDataHolder != null && !orderEditProvider.isOCASecondaryOrder()) {
            val secureTypeResult = orderEntryDataHolder.secType()
            // Codes are mapped to SecurityType values so they can be compared with the holder's
            // type, not as raw strings.
            val possibleOcaSecTypes =
                filteredOcaSecTypes.map { state: String ->
                    SecurityType.fromCode(state)
                }
            allowOca = possibleOcaSecTypes.contains(secureTypeResult)

            // Logged only when there is something to compare and extended logging is on.
            if (filteredOcaSecTypes.isNotEmpty() && this.logger.extLogEnabled()) {
                this.logger.log(
                    ".checkOneCancelsAnotherVisibility secType: " + secureTypeResult + ", allowed ocaSecTypes: " + filteredOcaSecTypes + ", canBeShown: " + allowOca
                )
            }
            // OCA counts only for a new order; a wizard-mode ticket hands it over to the wizard
            // flag instead of the inline panel.
            orderWizardView = allowOca && orderEntryDataHolder.isNewOrder()
            if (orderWizardView) {
                if (orderEntryDataHolder.isWizardMode()) {
                    orderWizardView = true
                    allowOca = false
                }
            } else {
                orderWizardView = false
                allowOca = false
            }
        } else {
            orderWizardView = false
            allowOca = orderWizardView
        }

        // An OCO order hides the panel even when allowOca is true.
        visibilityContainer.visibility =
            if ((!allowOca || this.isOcoOrder)) View.GONE else View.VISIBLE

        if (orderEntryDataHolder != null) {
            // The holder sees OCA as allowed in either the inline or the wizard case.
            orderEntryDataHolder.setOcaAllowed(allowOca || orderWizardView)
        }
    }

    fun createRecordSnapshot(): ContractSelectedParcelable {
        // Builds the contract parcelable from the provider's record, or from its snapshot, at the
        // moment of the call.
        return ContractSelectedParcelable.fromRecord(this.orderEditProvider.recordOrSnapshot)
    }

    /**
     * Builds the parent order with the full flag set; createPlainGroupOrder below differs only in
     * the flags passed to createOrderRequest.
     */
    fun createProfitGroupOrder(orderEntryDataHolder: BaseOrderEntryDataHolder): OcaChildOrder {
        val orderRequest =
            orderEditProvider.createOrderRequest(OrderRequestFlags(true, true, true, false))
        return OcaChildOrder.createGroupParentOrder(
            orderEditProvider.localOrderId(),
            createRecordSnapshot(),
            orderEntryDataHolder.toParcelable(OrderDataParcelable.ParcelableContext.SAVE_STATE),
            orderRequest
        )
    }

    fun createPlainGroupOrder(orderEntryDataHolder: BaseOrderEntryDataHolder): OcaChildOrder {
        val orderRequest =
            orderEditProvider.createOrderRequest(OrderRequestFlags(true, false, false, false))
        return OcaChildOrder.createGroupParentOrder(
            orderEditProvider.localOrderId(),
            createRecordSnapshot(),
            orderEntryDataHolder.toParcelable(OrderDataParcelable.ParcelableContext.SAVE_STATE),
            orderRequest
        )
    }

    /**
     * The manager is cleared first, so the change check that follows sees an empty list and
     * rebuilds the rows.
     */
    fun clearStagedOrders() {
        OcaManager.instance().clear()
        onStagedOrdersChanged(null)
    }

    fun getStagedOrderRequests(): List<OrderRequest> {
        return OcaManager.instance().stagedOrders().map { it.orderRequest() }
    }

    fun getGroupCodeName(): String {
        return OcaManager.instance().stagedGroupType().codeName()
    }

    /**
     * Answers from the cached snapshot, which can lag the manager until onStagedOrdersChanged
     * runs.
     */
    fun hasStagedOrders(): Boolean {
        return this.stagedOrders.isNotEmpty()
    }

    /**
     * The holder's response wins whenever a holder exists; the cached field is only a fallback.
     */
    fun getRulesResponse(): OrderRulesResponse? {
        val orderEntryDataHolder = this.holder
        return if (orderEntryDataHolder != null) orderEntryDataHolder.orderRulesResponse() else this.rulesResponse
    }

    /**
     * Returns null unless the holder's entry page is an OrderEditDelegate.
     */
    fun getOcaListFragment(): IOrderActionsDialog? {
        val orderEntryDataHolder = this.holder
        val orderEntryPage = if (orderEntryDataHolder != null) orderEntryDataHolder.orderEntryPage() else null
        val orderEditDelegate = if (orderEntryPage is OrderEditDelegate) orderEntryPage else null
        return if (orderEditDelegate != null) orderEditDelegate.getSubscription() else null
    }

    val orderEditFragment: BaseOrderEditFragment<*, *>?
        get() {
            // Null when the provider is not an OrderEditDelegate; dialog and pending-list code
            // then quietly skip their fragment work.
            val orderEditDelegate = this.orderEditProvider as? OrderEditDelegate
            return orderEditDelegate?.getFragment()
        }

    /**
     * The response is cached before visibility is worked out; the buttons then switch between add
     * mode and edit mode based on the live staged list.
     */
    fun applyRulesResponse(orderRulesResponse: OrderRulesResponse?) {
        this.rulesResponse = orderRulesResponse
        updateOcaVisibility(orderRulesResponse)
        updateButtonVisibility(OcaManager.instance().stagedOrders().isNotEmpty())
    }

    /**
     * Rebuilds every row from scratch on each call, so calling it repeatedly never leaves
     * duplicates.
     */
    fun rebuildStagedRows() {
        this.orderContainer.removeAllViews()
        val context = this.orderContainer.context
        val inflater = LayoutInflater.from(context)
        val size = this.stagedOrders.size
        for (index in 0 until size) {
            val ocaChildOrder = stagedOrders[index]
            // Inflated without a parent and attached to the container at the end of the loop.
            val rowView = inflater.inflate(LayoutIds.ocaStagedOrderRow, null as ViewGroup?)
            val record =
                AppConfig.instance().getRecord(ocaChildOrder.contract().recordKey())
            val contractView = rowView?.findViewById<TextView?>(ViewIds.ocaRowContract)
            if (contractView != null) {
                val keyboardUtils = KeyboardUtils.Companion
                contractView.setText(
                    keyboardUtils.formatContractTitle(
                        ocaChildOrder.contract().contractInfo?.symbol ?: keyboardUtils.contractTitle(record), BaseUIUtil.getRecordDisplayText(
                            context, record
                        )
                    )
                )
            }
            val sideView = rowView?.findViewById<TextView?>(ViewIds.ocaRowSide)
            if (sideView != null) {
                val keyboardUtils = KeyboardUtils.Companion
                sideView.setText(
                    keyboardUtils.formatSide(
                        context, ocaChildOrder.quantityText(), PositionEventType.fromCode(
                            ocaChildOrder.orderRequest().side()
                        )
                    )
                )
            }
            val descriptionView = rowView?.findViewById<TextView?>(ViewIds.ocaRowDescription)
            if (descriptionView != null) {
                // The description line is hidden when the description is null or empty.
                descriptionView.visibility =
                    if (StringUtils.isNotEmpty(
                            ocaChildOrder.description()
                        )
                    ) View.VISIBLE else View.GONE
            }
            descriptionView?.text = ocaChildOrder.description()
            val profitTakerOrder = ocaChildOrder.orderRequest().profitTakerOrder()
            val profitTakerView = rowView?.findViewById<TextView?>(
                ViewIds.ocaRowProfitTaker
            )
            val profitTakerText = ocaChildOrder.profitTakerText()
            val profitTaker = AttachedOrderType.PROFIT_TAKER
            // The profit-taker and stop-loss lines are bound the same way, each from the child's
            // text plus the attached order, if any, on its request.
            AttachedOrderViews.bindAttachedOrder(profitTakerView, profitTakerText, profitTakerOrder, profitTaker)
            AttachedOrderViews.bindAttachedOrderDetails(
                rowView?.findViewById<TextView?>(
                    ViewIds.ocaRowProfitTakerDetails
                ), ocaChildOrder.profitTakerDetails()
            )
            val stopLossOrder = ocaChildOrder.orderRequest().stopLossOrder()
            val stopLossView = rowView?.findViewById<TextView?>(
                ViewIds.ocaRowStopLoss
            )
            val stopLossText = ocaChildOrder.stopLossText()
            val stopLoss = AttachedOrderType.STOP_LOSS
            AttachedOrderViews.bindAttachedOrder(stopLossView, stopLossText, stopLossOrder, stopLoss)
            AttachedOrderViews.bindAttachedOrderDetails(
                rowView?.findViewById<TextView?>(
                    ViewIds.ocaRowStopLossDetails
                ), ocaChildOrder.stopLossDetails()
            )
            val divider = rowView?.findViewById<View?>(
                ViewIds.ocaRowDivider
            )
            if (divider != null) {
                // Dividers separate rows only; with three orders, indexes 0 and 1 show one and
                // index 2 hides it.
                divider.visibility =
                    if ((index < this.stagedOrders.size - 1)) View.VISIBLE else View.GONE
            }
            this.orderContainer.addView(rowView)
        }
    }

    /**
     * A group id containing "oco-" marks an OCO order: its pending list is shown and the normal
     * panel is hidden. Any other id, or null, removes that list fragment.
     */
    fun updatePendingOcaStatus(orderStatusRecord: OrderStatusRecord) {
        val wordBlockId: String? = orderStatusRecord.ocaGroupId()
        isOcoOrder = wordBlockId?.contains("oco-") == true

        var showPanel = false
        val fragment = this.orderEditFragment
        val fragmentManager = fragment?.childFragmentManager

        if (fragmentManager != null) {
            if (isOcoOrder) {
                val timestamp = getOcaListFragment()?.getOrderTimestamp()
                if (timestamp != null) {
                    // The list opens only once the subscription provides a timestamp, but the
                    // container is shown for an OCO order either way.
                    ServiceLocator.getFragmentNavigator().showPendingOcaList(
                        fragmentManager,
                        PendingOcaOrderListParams(
                            wordBlockId!!,
                            timestamp,
                            orderStatusRecord.isRejected()
                        ),
                        "PENDING_OCA_ORDER_LIST_FRAGMENT_TAG",
                        ViewIds.pendingOcaContainer
                    )
                }
                showPanel = true
            } else {
                ServiceLocator.getFragmentNavigator().removeFragment(
                    fragmentManager,
                    "PENDING_OCA_ORDER_LIST_FRAGMENT_TAG"
                )
            }
        }

        // With no edit fragment, showPanel stays false and the pending container is hidden.
        dialogContainer.visibility = if (showPanel)
            View.VISIBLE
        else
            View.GONE

        if (showPanel) {
            visibilityContainer.visibility = View.GONE
        }
    }

    /**
     * Replaces the manager's primary order with a freshly built full parent, but only on a primary
     * ticket that already has staged children.
     */
    fun stageGroupParentOrder() {

        val orderEntryDataHolder = this.holder ?: return

        if (hasStagedOrders() && !orderEditProvider.isOCASecondaryOrder()) {
            try {

                val primaryOrder = createProfitGroupOrder(orderEntryDataHolder)

                OcaManager.instance().updatePrimaryOrder(primaryOrder)

            } catch (e: InvalidDataException) {
                // A failed build is shown as a message state, and the previous primary order stays
                // in place.
                orderEditProvider.setMessageState(e.message)
            }
        }
    }

    override fun onStagedOrdersChanged(wizardViewModel: Any?) {

        // Visibility is refreshed on every call, even when the staged list did not change.
        refreshOcaState()

        val currentStagedOrders = OcaManager.instance().stagedOrders()
        val groupType = OcaManager.instance().stagedGroupType()

        // Uses list equality, so a new but equal list from the manager does not trigger a rebuild.
        if (this.stagedOrders != currentStagedOrders || this.groupType != groupType) {

            // The cache is updated before the rebuild because rebuildStagedRows reads this field.
            this.stagedOrders = currentStagedOrders

            this.rebuildStagedRows()

            this.groupType = groupType

            this.footer.bind(
                StagedOcaOrderListFooterViewHolder.BindParams(OcaManager.instance().stagedGroupType())
            )

            this.notifyOcaGroupChanged()
        }
    }

    fun notifyOcaGroupChanged() {
        // The change notifier is told first, then the provider is told that the OCA group changed.
        this.changeNotifier().notifyChanged(this, true)
        this.orderEditProvider.onOcaGroupChanged()
    }

    /**
     * True only for a primary ticket whose live staged list is non-empty.
     */
    override fun isOcaAvailable(): Boolean {

        if (!orderEditProvider.isOCASecondaryOrder()) {
            val isEmpty = OcaManager.instance().stagedOrders().isEmpty()
            if (!isEmpty) return true
        }

        return false
    }

    /**
     * The checks run in a fixed order and any one can stop the save: holder present, account
     * selected, cash quantity confirmed, allocation valid. Only then is the plain group order set
     * as primary and the request launched.
     */
    fun confirmAndSave(needsConfirmation: Boolean) {

        val orderEntryDataHolder = this.holder ?: return

        if (Account.isNotSelected(orderEntryDataHolder.account())) {
            this.orderEditProvider.showAccountNotSelectedDialog()
            return
        }

        // A cash quantity first needs the shares dialog; a non-null result from findOrShow stops
        // the save, and an OK reply comes back through onDialogResult as a call with false.
        if (needsConfirmation && orderEntryDataHolder.isCashQuantity()) {

            val fragment = this.orderEditFragment

            if (fragment != null) {

                val supportFm = fragment.childFragmentManager

                val result = TwsDialogFragment.findOrShow(
                    supportFm,
                    TwsDialogFragmentParams.quantityInCurrencyNotAllowed(),
                    "YOUR_ORDER_QUANTITY_CURRENTLY_CURRENCY_MUST_BE_SHARES"
                )
                if (result != null) {
                    return
                }
            }
        }

        // From here the holder must be an OrderEntryDataHolder; any other subtype makes this cast
        // throw ClassCastException.
        val orderEntryHolder = orderEntryDataHolder as OrderEntryDataHolder

        if (!orderEntryHolder.isAllocationValid()) {

            // Only the PctChange method explains the failure with a dialog; other invalid
            // allocations just stop the save.
            if (orderEntryHolder.allocationMethod() == AllocationMethods.PctChange) {

                val fragment = this.orderEditFragment
                val supportFm = fragment?.childFragmentManager ?: return

                // The tag lookup keeps repeated taps from stacking copies of the same dialog.
                if (supportFm.findFragmentByTag("ALLOCATION_PCT_CHANGE_VALUE_INCORRECT") == null) {

                    TwsDialogFragment.newInstance(
                        TwsDialogFragmentParams.allocationPctChangeIncorrect()
                    ).show(supportFm, "ALLOCATION_PCT_CHANGE_VALUE_INCORRECT")
                }
            }

            return
        }

        // Saving counts as the intro having been seen, so it is closed and its badge cleared.
        OrderEntryIntro.OCA.close()
        OrderEntryIntro.OCA.hideNewBadge()

        val activity = this.orderEditProvider.activity

        // The parcelable is built here only as a null check; createPlainGroupOrder builds it
        // again.
        if (activity != null && orderEntryDataHolder.toParcelable(OrderDataParcelable.ParcelableContext.SAVE_STATE)
                != null
        ) {

            val plainOrder = createPlainGroupOrder(orderEntryDataHolder)

            OcaManager.instance().setPrimaryOrder(plainOrder)

            // The allowed security types from the last rules evaluation go with the request, and
            // the outcome arrives in onActivityResult.
            ServiceLocator.requestPermissions(activity, this.activityLauncher, this.ocaSecTypes)
        }
    }

    /**
     * The visible argument means that staged orders exist. For example, with staged orders on a
     * new order, the OCA button hides while edit, remove, pending and add show, unless the holder
     * hides add. With no holder, only the OCA button shows.
     */
    fun updateButtonVisibility(visible: Boolean) {

        BaseUIUtil.setVisibleOrGone(this.ocaButton, !visible)

        BaseUIUtil.setVisibleOrGone(this.editContainer, visible)

        val orderEntryDataHolder = this.holder

        val isNewOrder = orderEntryDataHolder?.isNewOrder() ?: false

        BaseUIUtil.setVisibleOrGone(this.removeButton, isNewOrder)

        BaseUIUtil.setVisibleOrGone(this.addButton, isNewOrder)

        val orderEntryDataHolder1 = this.holder

        val showAdd =
            isNewOrder && (orderEntryDataHolder1 == null || !orderEntryDataHolder1.isAddOcaHidden())

        // The add button ends up following showAdd, which also honours the holder's hide flag.
        BaseUIUtil.setVisibleOrGone(this.addButton, showAdd)

        BaseUIUtil.setVisibleOrGone(this.pendingContainer, visible)
    }

    fun onEditClick(view: View?) {
        confirmAndSave(true)
    }

    fun onAddClick(view: View?) {
        confirmAndSave(true)
    }

    fun onRemoveClick(view: View?) {
        // Removal goes through the provider's dialog, not through this controller.
        this.orderEditProvider.showOcaRemoveDialog()
    }

    fun onClearClick(view: View?) {
        confirmAndSave(true)
    }

    fun onDialogResult(requestKey: String, result: Bundle) {
        // Only an OK from the shares dialog resumes the save, and the second call skips the
        // cash-quantity check.
        if (result.getInt("TWS_DIALOG_FRAGMENT_RESULT_CODE") == TwsDialogFragment.RESULT_CODE_OK && Logger.areEqual(
                "YOUR_ORDER_QUANTITY_CURRENTLY_CURRENCY_MUST_BE_SHARES",
                requestKey
            )
        ) {
            confirmAndSave(false)
        }
    }

    fun onActivityResult(activityResult: ActivityResult) {
        // Only OCA_RESULT_OK is handled. The ticket takes the group (its rows) on the UI thread
        // only when the modified extra is true.
        if (activityResult.resultCode == ResultCodes.OCA_RESULT_OK) {
            BaseTwsPlatform.runOnUiThread {
                val data = activityResult.data
                if (data != null) {
                    val extras = data.extras
                    if (extras != null && extras.getBoolean("zenralio.act.order.orderData.oca.wasModified")) {
                        onStagedOrdersChanged(null)
                    }
                }
            }
        }
    }

    /**
     * Shared by every instance in the process.
     */
    companion object {

        // When set, the default security types are offered instead of the ones from the order rules
        private val pendingFlag = AtomicBoolean()

        /**
         * Exposes the same AtomicBoolean through a static getter, so other classes can set the
         * flag that updateOcaVisibility reads.
         */
        @JvmStatic
        val sharedPendingFlag: AtomicBoolean
            get() = pendingFlag
        /**
         * The fallback list of four types is used while the pending flag is set.
         */
        private val defaultOcaSecTypes = listOf(
            SecurityType.STOCK.key(),
            SecurityType.FUTURES.key(),
            SecurityType.OPTIONS.key(),
            SecurityType.FUTURES_OPTIONS.key())
    }
}
