/*
 * Shows a bottom sheet with a preview of an order held by an OrderEntryController and lets the
 * user submit it. Arguments, either built by the companion factories or supplied by the caller,
 * are copied into the controller in onCreate. The views are looked up in onViewCreated.
 * onOrderPreview then posts a refresh that redraws every section from the controller's previewData
 * in a fixed order. Lifecycle callbacks are forwarded to an ActivityHelper. The submit button runs
 * transmitOrder, and onOrderDone dismisses the sheet and routes to an order-done screen or
 * finishes the host activity.
 */
package zenralio.shared.orders.preview

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.Button
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import zenralio.activity.base.ActivityHelper
import zenralio.activity.base.BaseActivityCallbacks
import zenralio.activity.base.ISharedBaseActivity
import zenralio.shared.activity.base.BaseSubscription
import zenralio.shared.activity.orders.ImpactSection
import zenralio.shared.activity.orders.OrderDataParcelable
import zenralio.shared.app.BaseTwsPlatform
import zenralio.shared.app.CounterMgr
import zenralio.shared.orders.swap.SwapLegalDisclosuresBottomSheetFragment
import zenralio.shared.orders.swap.SwapOrderLinksView
import zenralio.shared.persistent.PersistentSettings
import zenralio.shared.ui.TwsBottomSheetDialogFragment
import zenralio.shared.ui.component.LinkTextView
import zenralio.shared.util.BaseUIUtil
import zenralio.shared.util.FaqLinkUtils
import zenralio.shared.util.NotificationUtil
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import contract.CrossMarketingController
import app.contracts.select.ContractSelectedParcelable
import control.AppConfig
import control.FeatureFlags
import control.PositionEventType
import ic.OrderPreviewRequest
import messages.InvalidDataException
import app.orders.entry.OrderEntryController
import orders.OrderRulesParcelable
import orders.OrderRulesResponse
import zenralio.app.R
import app.resources.AndroidResources
import app.android.ServiceLocator
import strings.StringUtils
import utils.Logger
import utils.TwsFullScreenDimBackgroundDialogFragment

/**
 * Implements BaseActivityCallbacks so the ActivityHelper in m_logic can drive it like an activity,
 * including dialog creation by id and storage-permission callbacks.
 */
class OrderPreviewBottomSheetDialogFragment : TwsBottomSheetDialogFragment(), BaseActivityCallbacks {
    /**
     * Read from the arguments in onCreate. When true, it hides the balance sections, changes the
     * submit label and binding, and shows the swap links box.
     */
    private var m_openedFromSwapOrder = false
    /**
     * Only consulted on the swap path, where it picks the mutual-fund exchange submit label and is
     * passed to the links box and the disclosures sheet.
     */
    private var m_isMFundExchange = false

    private lateinit var m_orderPreviewScreen: View
    private lateinit var m_orderDetail: OrderPreviewDetailView
    private lateinit var m_orderClarification: TextView
    private lateinit var m_previewErrorScreen: View
    private lateinit var m_previewErrorMessage: TextView
    private lateinit var m_closeButton: Button
    private lateinit var m_loadingScreen: View
    private lateinit var m_impactSection: ImpactSection
    private lateinit var m_contractClarificationText: TextView

    private lateinit var m_costImpactNonTaxableRow: View
    private lateinit var m_costImpactButton: View
    private lateinit var m_nonTaxableContainer: View
    private lateinit var m_submitOrder: Button

    private lateinit var m_balancesDivider: View
    private lateinit var m_orderBalancesSection: View
    private lateinit var m_swapBalancesSection: View

    private lateinit var m_currentEquityWithLoan: TextView
    private lateinit var m_currentInitialMargin: TextView
    private lateinit var m_currentMaintenance: TextView
    private lateinit var m_postTradeEquityWithLoan: TextView
    private lateinit var m_postTradeInitialMargin: TextView
    private lateinit var m_postTradeMaintenance: TextView

    private lateinit var m_currentCash: TextView
    private lateinit var m_currentCashMargin: TextView
    private lateinit var m_postTradeCash: TextView
    private lateinit var m_postTradeCashMargin: TextView

    /**
     * Nullable because the disclosure view may be absent from the inflated layout. onOrderPreview
     * stops before its scroll step when this is null.
     */
    private var m_crossCurrencyDislosure: LinkTextView? = null
    private var m_scrollView: NestedScrollView? = null

    /**
     * Filled lazily by getSubscription. onOrderPreview reads it directly and skips its refresh
     * while it is still null.
     */
    private var m_subscription: OrderEntryController? = null

    /**
     * Double-checked lazy creation: the first check avoids locking once the field is set, and the
     * second check inside the lock stops two threads from building two controllers.
     */
    override fun getSubscription(): OrderEntryController {
        m_subscription?.let { return it }
        synchronized(this) {
            m_subscription?.let { return it }
            // A controller already registered under this fragment's key is reused. Only when none
            // is found is a new one built from the conidExchange record and the order side in the
            // arguments.
            val subscription = locateSubscription() ?: run {
                val args = requireArguments()
                val conidExchange = args.getString("zenralio.activity.conidExchange")
                val side = args.getChar("zenralio.act.contractdetails.orderSide")
                OrderEntryController(
                    createSubscriptionKey(),
                    AppConfig.instance().getRecord(conidExchange),
                    side
                )
            }
            m_subscription = subscription
            return subscription
        }
    }

    /**
     * Picks one of three states. Null previewData shows only the loading screen. A successful
     * preview shows the content and the submit button. Anything else shows only the error screen.
     */
    private fun updateScreensVisibility() {
        val data = getSubscription().previewData
        if (data == null) {
            m_loadingScreen.visibility = View.VISIBLE
            m_previewErrorScreen.visibility = View.GONE
            m_orderPreviewScreen.visibility = View.GONE
            m_submitOrder.visibility = View.GONE
            return
        }

        m_loadingScreen.visibility = View.GONE
        if (data.isSuccess()) {
            m_previewErrorScreen.visibility = View.GONE
            m_orderPreviewScreen.visibility = View.VISIBLE
            m_submitOrder.visibility = View.VISIBLE
            (dialog as? BottomSheetDialog)
                ?.behavior
                ?.state = BottomSheetBehavior.STATE_EXPANDED
        } else {
            m_previewErrorScreen.visibility = View.VISIBLE
            m_orderPreviewScreen.visibility = View.GONE
            m_submitOrder.visibility = View.GONE
        }
    }

    /**
     * Holds the key built by createSubscriptionKey, so every later lookup uses the same instance.
     */
    private var m_cachedSubscriptionKey: BaseSubscription.SubscriptionKey? = null
    /**
     * Asks the shared subscription manager for a controller under this fragment's key. It returns
     * null when none is registered or the one found is not an OrderEntryController.
     */
    fun locateSubscription(): OrderEntryController? {
        return ServiceLocator.getSubscriptionManager().find(createSubscriptionKey())
                as? OrderEntryController
    }

    /**
     * Shows the contract clarification only when previewData supplies non-empty text, and hides
     * the view when data or text is missing.
     */
    private fun updateClarificationText() {
        val data = getSubscription().previewData
        val clarification = data?.contractClarification()
        BaseUIUtil.setVisible(m_contractClarificationText, StringUtils.isNotEmpty(clarification))
        if (StringUtils.isNotEmpty(clarification)) {
            m_contractClarificationText.setText(
                BaseUIUtil.toSpannable(clarification),
                TextView.BufferType.SPANNABLE)
        }
    }

    /**
     * For regular orders it needs all three balance arrays to be non-empty before filling the
     * order balances section. It reads indexes 0 and 2 of each array. Swap previews hide every
     * balance section.
     */
    private fun updateCashData() {
        val data = getSubscription().previewData
        if (data == null) {
            hideBalances()
            return
        }

        if (m_openedFromSwapOrder) {
            m_balancesDivider.visibility = View.GONE
            m_swapBalancesSection.visibility = View.GONE
            m_orderBalancesSection.visibility = View.GONE
        }
        else {
            val crntBal = data.equityWithLoan()
            val crntInitMgn = data.initialMargin()
            val crntMntnMgn = data.maintenanceMargin()
            if (Logger.isNotEmpty(crntBal) && Logger.isNotEmpty(crntInitMgn) && Logger.isNotEmpty(
                    crntMntnMgn)) {
                m_balancesDivider.visibility = View.VISIBLE
                m_swapBalancesSection.visibility = View.GONE
                m_orderBalancesSection.visibility = View.VISIBLE

                // Index 0 holds the current value, index 2 the post-trade value
                m_currentEquityWithLoan.text = crntBal[0]
                m_currentInitialMargin.text = crntInitMgn[0]
                m_currentMaintenance.text = crntMntnMgn[0]

                m_postTradeEquityWithLoan.text = crntBal[2]
                m_postTradeInitialMargin.text = crntInitMgn[2]
                m_postTradeMaintenance.text = crntMntnMgn[2]
            } else {
                // Any missing array hides the whole section instead of showing partial figures.
                Logger.err("Order preview arrived without Balances data.")
                hideBalances()
            }
        }
    }

    /**
     * Hides the divider and both balance sections together, so none is left showing without the
     * others.
     */
    private fun hideBalances() {
        m_balancesDivider.visibility = View.GONE
        m_orderBalancesSection.visibility = View.GONE
        m_swapBalancesSection.visibility = View.GONE
    }

    /**
     * On the swap path the submit label depends on the mutual-fund flag and the clarification is
     * always hidden. On the regular path the side code from symbolInfo picks the buy or sell
     * label.
     */
    private fun updatePreviewDetails() {
        if (m_openedFromSwapOrder) {
            val mFundState = m_isMFundExchange
            m_submitOrder.setText(if (mFundState) R.string.mfund_exchange_submit else R.string.swap_submit)

            m_orderDetail.bindSwapOrder(getSubscription())
            m_orderClarification.visibility = View.GONE
            return
        }

        // A missing symbolInfo or side yields a null label, which is passed to
        // PositionEventType.fromLabel as is.
        val orderSide: String? = getSubscription()
            .symbolInfo
            ?.side
            ?.code
            ?.toString()
        val side = PositionEventType.fromLabel(orderSide)
        val buttonText = if (side.isBuy()) R.string.order_preview_submit_buy else R.string.order_preview_submit_sell
        m_submitOrder.setText(buttonText)
        m_orderDetail.bindOrder(getSubscription())

        val data = getSubscription().previewData
        val clarification: String? = data?.orderClarification()?.text()

        // The clarification text is treated as HTML. An absent clarification falls through to
        // hiding the view.
        if (clarification != null) {
            m_orderClarification.visibility = View.VISIBLE
            m_orderClarification.text = Html.fromHtml(clarification)
            return
        }

        m_orderClarification.visibility = View.GONE
    }

    /**
     * Click listeners are attached only to items that are shown. The shared row is visible when
     * either item is. For example, a cost report allowed on a non-taxable-free preview shows the
     * row with just the cost button.
     */
    private fun updateCostReportAndNonTaxableContainer() {
        val rules = getSubscription().rules
        val costReportInfo = rules?.getCostReportInfo()
        val costReportIsShown = costReportInfo?.allowsCostReport() ?: false
        if (costReportIsShown)
            m_costImpactButton.setOnClickListener { requestOrderPreviewWithIbkrCostReport() }
        // A missing rules object or cost-report info counts as not allowed.
        BaseUIUtil.setVisible(m_costImpactButton, costReportIsShown)

        val data = getSubscription().previewData
        val nonTaxableIsShown = data?.isNonTaxable() ?: false
        if (nonTaxableIsShown)
            m_nonTaxableContainer.setOnClickListener { showNonTaxableTooltip() }
        BaseUIUtil.setVisible(m_nonTaxableContainer, nonTaxableIsShown)

        val showInteractiveRow = nonTaxableIsShown || costReportIsShown
        BaseUIUtil.setVisible(m_costImpactNonTaxableRow, showInteractiveRow)
    }

    /**
     * Removes the top padding of the preview layout when the preview involves a currency
     * conversion, and otherwise applies order_preview_top_padding. Left, right and bottom padding
     * are kept.
     */
    private fun updateCrossCurrencyDisclosureMarginsIfNeeded() {
        val data = getSubscription().previewData ?: return
        val isConverted = OrderPreviewRequest.OrderPreviewData.hasCurrencyConversion(data)

        m_content.findViewById<View?>(R.id.order_preview_layout_margin)?.run {
            val topPadding =
                if (isConverted) 0 else AndroidResources.getDimensionPixelSize(R.dimen.order_preview_top_padding)
            setPadding(
                paddingLeft,
                topPadding,
                paddingRight,
                paddingBottom)
        }
    }

    /**
     * Builds the error text from the warnings followed by the errors, one per line. For example,
     * warnings ["A"] and errors ["B"] give "A\nB". When both are empty the generic failure string
     * is used.
     */
    private fun updateFailState() {
        val data = getSubscription().previewData ?: return

        val errors = data.warnings()

        if (Logger.isNotEmpty(data.errors()))
            errors.addAll(data.errors())

        val errorMessage =
            if (Logger.isNotEmpty(errors))
                errors.joinToString(separator = "\n")
            else
                AndroidResources.getString(R.string.order_preview_failed)
        m_previewErrorMessage.text =
            BaseUIUtil.toStyledText(errorMessage)
    }

    /**
     * Root of the inflated sheet, set in onCreateViewGuarded. findViewById and the padding update
     * go through it.
     */
    private lateinit var m_content: View

    /**
     * Delegates to the controller. The result may be null.
     */
    fun confirmationDialog(): Dialog? = getSubscription().createPreviewDialog()

    /**
     * Built by the controller's warning handler. The result may be null.
     */
    fun warningDialog(): Dialog? = getSubscription().warningHandler.createDialog()

    // 13 is the confirmation dialog id, 16 the warning dialog id
    override fun onCreateDialog(id: Int, args: Bundle?, logic: Activity): Dialog? =
        when (id) {
            13 -> confirmationDialog()
            16 -> warningDialog()
            else -> null
        }

    /**
     * Cached after the first call, so the branch taken then is kept for the fragment's life. The
     * string joins the conidExchange and the swap target: conidExchange "A" with no target gives
     * "OrderPreviewBottomSheetDialogFragment:A:". When an activity is attached, the activity's own
     * key is nested in.
     */
    override fun createSubscriptionKey(): BaseSubscription.SubscriptionKey {
        m_cachedSubscriptionKey?.let { return it }
        val keyString = "OrderPreviewBottomSheetDialogFragment:" +
                requireArguments().getString("zenralio.activity.conidExchange") +
                ":" +
                requireArguments().getString("zenralio.activity.impact.preview.target_conidex", "")
        val key =
            if (activity != null)
                BaseSubscription.SubscriptionKey(
                    keyString,
                    (activity as ISharedBaseActivity).createSubscriptionKey())
            else BaseSubscription.SubscriptionKey(keyString)
        m_cachedSubscriptionKey = key
        return key
    }

    /**
     * Callers must wait until onCreateViewGuarded has set m_content. Before that the lateinit read
     * throws UninitializedPropertyAccessException.
     */
    override fun findViewById(id: Int): View? = m_content.findViewById(id)

    override fun getFragment(): Fragment = this

    /**
     * Defers to the helper, which may return null.
     */
    override fun getActivityIfSafe(): FragmentActivity? = m_logic.currentActivity()

    /**
     * The helper saves its state after the fragment's own state has been saved.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        m_logic.saveLogicState()
    }

    /**
     * The controller is obtained first so the arguments can be copied into it. conid, orderData
     * and orderRules use !!, so a bundle missing any of them throws NullPointerException here.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val subscription = getSubscription()
        arguments?.let {
            m_openedFromSwapOrder =
                it.getBoolean("zenralio.activity.impact.preview.opened_from_swap_order", false)
            m_isMFundExchange =
                it.getBoolean("zenralio.mfund.exchange.disclosure.isexchange", false)
            subscription.conid = it.getString("zenralio.activity.conidExchange")!!
            subscription.symbol = it.getString("zenralio.activity.symbol")
            subscription.side = it.getChar("zenralio.act.contractdetails.orderSide")
            subscription.swapTargetConid = it.getString("zenralio.activity.impact.preview.target_conidex")
            subscription.orderSheetHelper.closeFlag(it.getBoolean("zenralio.act.contractdetails.orderClose"))
            subscription.orderData = it.getParcelable<OrderDataParcelable>("zenralio.act.order.orderData")!!
            // API 33 and later use the typed getParcelable overload. Older platforms use the
            // untyped one. Both wrap the result through OrderRulesResponse.fromSnapshot.
            subscription.rules = (
                OrderRulesResponse.fromSnapshot(
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        it.getParcelable(
                            "zenralio.act.order.orderRules",
                            OrderRulesParcelable::class.java
                        )!!
                    }
                    else it.getParcelable<OrderRulesParcelable>("zenralio.act.order.orderRules")!!)
            )
            subscription.quoteSource = it.getParcelable("zenralio.contractdetails.data")
            subscription.symbolInfo = it.getParcelable("zenralio.activity.impact.preview.order_preview_header_params")
            subscription.sourceTag = it.getString("zenralio.act.contractdetails.orderOrigin")
        }
    }

    /**
     * Calls super directly because the two-argument override below throws. The tag is always the
     * class name.
     */
    fun show(manager: FragmentManager) {
        super.show(manager, "OrderPreviewBottomSheetDialogFragment")
    }

    /**
     * Same pattern as show: super is called with the fixed tag to bypass the throwing override.
     */
    fun showNow(manager: FragmentManager) {
        super.showNow(manager, "OrderPreviewBottomSheetDialogFragment")
    }

    /**
     * The helper is attached once the fragment has a context. Pause, resume and stop are forwarded
     * the same way.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        m_logic.attachLogic()
    }

    override fun onPause() {
        super.onPause()

        m_logic.pauseLogic()
    }

    override fun onResume() {
        super.onResume()

        m_logic.resumeLogic()
    }

    override fun onStop() {
        super.onStop()
        m_logic.stopLogic()
    }

    /**
     * Returning false leaves dialogs created by onCreateDialog unchanged.
     */
    override fun onPrepareDialog(id: Int, dialog: Dialog?, args: Bundle?): Boolean = false

    override fun onResultCancel() {}

    /**
     * Blocks custom tags so the sheet is only ever shown under the fixed class-name tag.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        throw UnsupportedOperationException("Call show(manager: FragmentManager) instead.")
    }

    override fun showNow(manager: FragmentManager, tag: String?) {
        throw UnsupportedOperationException("Call showNow(manager: FragmentManager) instead.")
    }

    /**
     * The transaction-based show is blocked as well, so all showing goes through the
     * FragmentManager overloads.
     */
    override fun show(transaction: FragmentTransaction, tag: String?): Int =
        throw UnsupportedOperationException("Call show(manager: FragmentManager) instead.")

    /**
     * Also closes a dim-background fragment registered under its tag in the parent manager, if one
     * exists, allowing state loss so the call cannot fail after state is saved.
     */
    override fun onDismiss(dialog: DialogInterface) {
        (parentFragmentManager.findFragmentByTag("TwsFullScreenDimBackgroundDialogFragment")
                as? TwsFullScreenDimBackgroundDialogFragment)
            ?.dismissAllowingStateLoss()
        super.onDismiss(dialog)
    }

    /**
     * The sheet is dismissed first. Its own arguments bundle is then reused with the order id,
     * side, conidEx and quote source added, so the next screen receives the original order data
     * too.
     */
    fun onOrderDone(conidEx: String?, orderId: Long, side: Char) {
        dismiss()

        val args = requireArguments()

        args.putLong("zenralio.act.order.orderId", orderId)
        args.putChar("zenralio.act.contractdetails.orderSide", side)
        args.putString("zenralio.activity.conidExchange", conidEx)

        args.putParcelable("zenralio.contractdetails.data", getSubscription().quoteSource)

        // With the swap feature flag on, the order-done screen opens as a fragment, and the host
        // activity is never finished on this path, even when the done screen is turned off.
        if (m_openedFromSwapOrder && FeatureFlags.isSwapOrderDoneEnabled()) {
            if (PersistentSettings.instance.isOrderDoneScreenEnabled()) {
                ServiceLocator.getSessionIntents()
                    .newOrderDoneFragment(args)
                    .show(parentFragmentManager, "")
            }
            return
        }

        // Regular orders with the done screen enabled open it as a new activity and close the
        // current one.
        if (PersistentSettings.instance.isOrderDoneScreenEnabled()) {
            requireContext().startActivity(
                Intent(
                    context,
                    ServiceLocator.getActivityRouter().orderDoneActivity()).also {
                    it.putExtras(args)
                }
            )
            activity?.finish()
            return
        }

        // The submit counter is incremented only on this last path, where no done screen is shown.
        CounterMgr.increment(CounterMgr.CounterType.ORDER_SUBMIT)

        activity?.finish()
    }

    /**
     * The tooltip is anchored on the non-taxable container and filled with the controller's
     * non-taxable info.
     */
    private fun showNonTaxableTooltip() {
        BaseUIUtil.showTooltip(
            m_nonTaxableContainer,
            AndroidResources.formatString(R.string.non_taxable_tooltip, getSubscription().nonTaxableInfo()))
    }

    /**
     * The pending flag is set before the permission check. When the helper returns false, the flag
     * is cleared and the report is requested at once. Otherwise it stays set, so
     * storagePermissionsChanged can retry after permission is granted.
     */
    private fun requestOrderPreviewWithIbkrCostReport() {
        getSubscription().costReportPending = true

        // The cast requires the fragment to be attached to an activity.
        if (!NotificationUtil.requestStoragePermissionIfNeeded(activity as Activity)) {
            getSubscription().costReportPending = false
            getSubscription().requestCostReport(null)
        }
        else Logger.err("BaseOrderEditFragment.requestOrderPreviewWithAcmeEuCostReport: no external storage permission")
    }

    /**
     * Submits only while connected. The order is built and, when the contract record exists, the
     * cross-marketing origin is added before submission. Progress reports go to the controller's
     * orderEvents.
     */
    private fun transmitOrder() {
        if (AppConfig.instance().isConnected()) {
            getSubscription().prepareTransmit()

            val callback = getSubscription().orderEvents
            try {
                val request = getSubscription().buildOrder()
                val quickWebContract = getSubscription().getRecord()
                if (quickWebContract != null)
                    CrossMarketingController.INSTANCE.includeCrossMarketingOriginIfNeeded(
                        quickWebContract.compositeId,
                        quickWebContract.exchange,
                        request)
                AppConfig.instance().submitOrder(request, callback)
            }
            catch (error: InvalidDataException) {
                callback.reportSubmitFail(error.message)
            }
            return
        }

        // When offline nothing is sent, and the in-progress flag is cleared so the order can be
        // tried again.
        getSubscription().inProgress.set(false)
    }

    /**
     * Inflates the sheet. When the cross-currency estimated-cash argument is true, the
     * cash-estimated layout is also inflated into its ViewStub.
     */
    override fun onCreateViewGuarded(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        m_content = inflater.inflate(R.layout.order_preview_bottom_sheet, container, false)
        if (arguments?.getBoolean("shared.activity.oe.cross.currency.available_cash_estimated") == true) {
            m_content.findViewById<ViewStub>(R.id.order_preview_cash_estimated_stub).run {
                layoutResource = R.layout.order_preview_cash_estimated
                inflate()
            }
        }
        return m_content
    }

    override fun onDestroyView() {
        super.onDestroyView()
        m_logic.detachLogic()
    }

    // The controller ends with the sheet (not when the activity is only recreated), as other screens' do.
    override fun onDestroy() {
        super.onDestroy()
        m_logic.onDestroy()
    }

    /**
     * The helper that all lifecycle callbacks forward to. isEnabled always returns true.
     */
    private val m_logic = object : ActivityHelper(this@OrderPreviewBottomSheetDialogFragment) {
        override fun isEnabled(): Boolean = true
    }

    /**
     * Looks up and wires every view the update methods use, then calls onOrderPreview so the sheet
     * draws whatever preview data the controller already holds.
     */
    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        m_crossCurrencyDislosure = view.findViewById(R.id.order_preview_utility_fx_conversion_disclo)
        m_crossCurrencyDislosure?.run {
            setText(
                BaseUIUtil.toSpannable(
                    AndroidResources.getString(R.string.cross_currency_conversion_disclosure)),
                TextView.BufferType.SPANNABLE)
            linkClickCallback(
                {
                    FaqLinkUtils.openFaqWithTagId(
                        "disclosure_auto_curr_conv",
                        R.string.auto_currency_conversion)
                },
                true)
            // The scroll area is looked up only when the disclosure view exists, since it is only
            // used to scroll to that view.
            m_scrollView = m_content.findViewById(R.id.order_preview_scroll_area)
        }

        m_loadingScreen = view.findViewById(R.id.validate_order_screen)
        m_impactSection = ImpactSection(
            view,
            view.findViewById(R.id.impact_section))
        m_contractClarificationText = view.findViewById(R.id.contract_clarification_text)

        m_costImpactNonTaxableRow = view.findViewById(R.id.oe_cost_impact_and_non_taxable_row)
        m_costImpactButton = m_costImpactNonTaxableRow.findViewById(R.id.oe_cost_impact_button)
        m_nonTaxableContainer =
            m_costImpactNonTaxableRow.findViewById(R.id.oe_non_taxable_container)

        m_submitOrder = view.findViewById(R.id.oe_transmit_button)
        m_submitOrder.setOnClickListener { transmitOrder() }

        // Swap previews show the links box. Its callback opens the legal disclosures sheet with
        // the mutual-fund flag.
        if (m_openedFromSwapOrder) {
            val linksBox = view.findViewById<SwapOrderLinksView>(R.id.order_preview_swap_links)
            val mfundState = m_isMFundExchange
            val disclosureFeature = FeatureFlags.isSwapDisclosureLinkEnabled()
            linksBox.bind(
                mfundState,
                disclosureFeature,
                false
            ) {
                SwapLegalDisclosuresBottomSheetFragment.showDisclosures(
                    parentFragmentManager,
                    m_isMFundExchange)
            }
            linksBox.visibility = View.VISIBLE
        }

        m_balancesDivider = view.findViewById(R.id.balance_divider)

        m_swapBalancesSection = view.findViewById(R.id.order_preview_swap_balances_layout)
        m_currentCash = m_swapBalancesSection.findViewById(R.id.oe_current_cash)
        m_currentCashMargin = m_swapBalancesSection.findViewById(R.id.oe_current_cash_margin)
        m_postTradeCash = m_swapBalancesSection.findViewById(R.id.oe_post_trade_cash)
        m_postTradeCashMargin = m_swapBalancesSection.findViewById(R.id.oe_post_trade_cash_margin)

        m_orderBalancesSection = view.findViewById(R.id.order_preview_balances_layout)
        m_currentEquityWithLoan = m_orderBalancesSection.findViewById(R.id.oe_current_net_liq)
        m_currentInitialMargin =
            m_orderBalancesSection.findViewById(R.id.oe_current_init_margin)
        m_currentMaintenance =
            m_orderBalancesSection.findViewById(R.id.oe_current_maintenance)
        m_postTradeEquityWithLoan =
            m_orderBalancesSection.findViewById(R.id.oe_post_trade_equitywithloan)
        m_postTradeInitialMargin =
            m_orderBalancesSection.findViewById(R.id.oe_post_trade_initial)
        m_postTradeMaintenance =
            m_orderBalancesSection.findViewById(R.id.oe_post_trade_maintenance)

        m_orderPreviewScreen = view.findViewById(R.id.order_preview_screen_content)
        m_orderDetail = view.findViewById(R.id.product_details)
        m_orderClarification = view.findViewById(R.id.id_order_clarification_text)

        m_previewErrorScreen = view.findViewById(R.id.order_preview_error_state)
        m_previewErrorMessage =
            m_previewErrorScreen.findViewById(R.id.order_preview_error_state_message)
        // LinkMovementMethod makes links in the styled error message clickable.
        m_previewErrorMessage.movementMethod = LinkMovementMethod.getInstance()
        m_closeButton =
            m_previewErrorScreen.findViewById(R.id.order_preview_error_state_close_button)
        m_closeButton.setOnClickListener { dismiss() }

        BaseUIUtil.setupHeaderTitle(m_content.findViewById(R.id.order_preview_header_title))

        onOrderPreview()
    }

    /**
     * The task is dispatched through the helper. The returned Boolean is the helper's result.
     */
    fun runOnUiThread(task: Runnable): Boolean = m_logic.dispatch(task)

    /**
     * Refreshes from a posted task. The visibility update runs after every content update, so the
     * screen switches only once the content is filled.
     */
    fun onOrderPreview() {
        BaseTwsPlatform.post {
            if (m_subscription == null) {
                Logger.warning(
                    "OrderPreviewBottomSheetDialogFragment.onOrderPreview:skipp since subscription is missing or destroyed"
                )
                return@post
            }

            // The controller is told data arrived before any section reads previewData.
            m_subscription!!.onDataReceived()
            val visibilityBeforeUpdates = m_orderPreviewScreen.visibility
            updateCashData()
            updatePreviewDetails()
            updateClarificationText()
            updateCostReportAndNonTaxableContainer()
            m_impactSection
                .update(m_subscription?.previewData)
            updateFailState()
            updateScreensVisibility()
            updateCrossCurrencyDisclosureMarginsIfNeeded()

            if (m_crossCurrencyDislosure == null)
                return@post

            // The preview content's visibility is compared with its value before the updates. A
            // change to visible means the preview has just appeared.
            val isValueChangeEvent =
                visibilityBeforeUpdates != m_orderPreviewScreen.visibility

            if (isValueChangeEvent) {
                if (m_orderPreviewScreen.visibility == View.VISIBLE) {
                    // The disclosure's window position is captured now. After 200 ms the scroll
                    // area scrolls to that point, so the disclosure is brought into view.
                    val location = IntArray(2)
                    m_crossCurrencyDislosure!!.getLocationInWindow(location)

                    BaseTwsPlatform.postDelayed(
                        {
                            m_scrollView?.run {
                                scrollTo(
                                    location[0],
                                    location[1])
                            }
                        },
                        200)
                }
            }
        }
    }

    /**
     * Retries a cost-report request left pending by requestOrderPreviewWithIbkrCostReport, but
     * only when access was granted. The retry is posted rather than run inside the callback.
     */
    override fun storagePermissionsChanged(storageAccess: Boolean) {
        super.storagePermissionsChanged(storageAccess)

        if (storageAccess && getSubscription().costReportPending)
            BaseTwsPlatform.post { requestOrderPreviewWithIbkrCostReport() }
    }

    /**
     * Factories that put every argument into the bundle before the fragment is shown.
     */
    companion object {
        @JvmStatic
        fun newOrderPreviewInstance(bundle: Bundle): OrderPreviewBottomSheetDialogFragment =
            OrderPreviewBottomSheetDialogFragment().apply {
                this.arguments = bundle
            }

        /**
         * Builds a swap preview. Close is false, the swap flag is true and the order origin is
         * "SwapPositions". Rules are stored only as their request id and timestamp.
         */
        @JvmStatic
        fun newSwapOrderPreviewInstance(
            conidEx: String,
            targetConidEx: String,
            symbol: String,
            orderData: OrderDataParcelable,
            orderRules: OrderRulesResponse,
            contractDetails: ContractSelectedParcelable,
            side: Char,
            isMFundExchange: Boolean
        ): OrderPreviewBottomSheetDialogFragment = OrderPreviewBottomSheetDialogFragment().apply {
            val bundle = Bundle()
                .apply {
                    putString("zenralio.activity.conidExchange", conidEx)
                    putString("zenralio.activity.impact.preview.target_conidex", targetConidEx)
                    putString("zenralio.activity.symbol", symbol)
                    putBoolean("zenralio.act.contractdetails.orderClose", false)
                    putBoolean(
                        "zenralio.activity.impact.preview.opened_from_swap_order",
                        true)
                    putBoolean(
                        "zenralio.mfund.exchange.disclosure.isexchange",
                        isMFundExchange)
                    putParcelable("zenralio.act.order.orderData", orderData)
                    putParcelable(
                        "zenralio.act.order.orderRules",
                        OrderRulesParcelable(
                            orderRules.getRequestId(),
                            orderRules.getTimestamp()))
                    putParcelable("zenralio.contractdetails.data", contractDetails)
                    putChar("zenralio.act.contractdetails.orderSide", side)
                    putString(
                        "zenralio.act.contractdetails.orderOrigin",
                        "SwapPositions")
                }
            arguments = bundle
        }
    }

}
