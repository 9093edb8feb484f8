/*
 * Shows a bottom sheet for swapping one contract for another. The user picks the contract to give
 * up (the primary, shown in the sell view) and the contract to get (the secondary, shown in the
 * buy view), then opens an order preview. All loaded state lives in a SwapSubscription, found or
 * created by a key built from the host activity, and updateUi re-reads it after every change to
 * contracts, account or quantity. Contracts come back from a search activity through
 * onActivityResult, tagged with a mirror string naming the side they fill; accounts come from a
 * chooser sheet through m_accountChooserListener.
 */
package zenralio.shared.orders.swap

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.transition.TransitionManager

import account.Account

import zenralio.activity.base.BaseActivityCallbacks as AbstractMarkerThree
import zenralio.activity.base.ActivityHelper
import zenralio.activity.base.PageActivity
import zenralio.shared.orders.swap.AccountChooserListener
import zenralio.shared.account.ExpandableAllocationDisplayMode
import zenralio.shared.account.oe2.Oe2AccountBottomSheetDialogFragment
import zenralio.shared.activity.base.BaseSubscription
import zenralio.shared.activity.base.BaseSubscription.SubscriptionKey
import zenralio.shared.activity.orders.OrderDataParcelable
import zenralio.shared.activity.orders.AccountSelector
import zenralio.shared.app.DefaultTradeAccountManager
import zenralio.shared.orders.preview.OrderPreviewBottomSheetDialogFragment
import zenralio.shared.ui.TwsBottomSheetDialogFragment
import zenralio.shared.ui.component.EnhancedEditText
import zenralio.shared.ui.component.PrivacyDisplayMode
import zenralio.shared.ui.component.PrivacyModeTextView
import zenralio.shared.util.BaseUIUtil
import zenralio.shared.util.ResultCodes

import control.AppConfig
import control.FeatureFlags
import control.Record

import app.resources.AndroidResources

import app.android.ServiceLocator

import mktdata.FundExchangeType

import orders.OrderConstants
import orders.OrderTypeToken

import app.contracts.select.ContractSelectedParcelable

import app.contracts2.SecurityType

import utils.Logger
import utils.OptionalValue
import utils.PrivacyModeSnackbar
import utils.StringCallback
import utils.TwsFullScreenDimBackgroundDialogFragment

import app.resources.ids.LayoutIds
import app.resources.ids.StringIds
import app.resources.ids.ViewIds

import strings.StringUtils

class SwapBottomSheetDialogFragment : TwsBottomSheetDialogFragment(), AbstractMarkerThree {

    /**
     * Root of the inflated layout; the findViewById override below looks views up here, so it
     * returns null until onCreateViewGuarded has run.
     */
    private var m_content : View? = null
    /**
     * Receives this fragment's lifecycle events (attach, pause, resume, stop, view destruction,
     * state saving), each forwarded after the matching super call.
     */
    private val m_logic = ActivityHelper(this)
    /**
     * Cached subscription; getSubscription fills it lazily, attachAsDelegateToParent may replace
     * it with an existing delegate, and onDestroy clears it.
     */
    private var m_subscription : SwapSubscription? = null
    private var m_subscriptionKey : SubscriptionKey? = null
    /**
     * Evaluated once, when the fragment is constructed, so a change in the account count while the
     * sheet is open is not picked up; it decides whether an account selector is shown at all.
     */
    private val m_hasMultipleAccounts = !AppConfig.instance().accountManager().isSingleAccount()
    private var m_accountDisplayNameTitle : PrivacyModeTextView? = null
    private var m_accountSelector : View? = null

    private var m_swapTitle : TextView? = null
    private var m_swapIcon : View? = null
    private var m_swapDescription : TextView? = null
    private var m_yourPositionSize : TextView? = null
    private var m_quantityControlContainer : View? = null
    private var m_quantityControlMinus : View? = null
    private var m_quantityControlPlus : View? = null
    private var m_quantityControlInputField : EnhancedEditText? = null
    private var m_hiddenFocusRequester : View? = null
    private var m_buyOrderView : SwapOrderView? = null
    private var m_sellOrderView : SwapOrderView? = null
    private var m_previewButton : View? = null
    private var m_header : ConstraintLayout? = null
    private var m_disclaimerHsbc : TextView? = null
    private var m_swapLinks : SwapOrderLinksView? = null

    /**
     * Header layouts: the default set is cloned from the header as inflated and applied when
     * nothing is loaded, the target set comes from a second layout resource and is applied once
     * either contract is loaded.
     */
    private val m_defaultConstraintSet = ConstraintSet()
    private val m_targetConstraintSet = ConstraintSet()

    /**
     * Receives results from the account chooser sheet; allowedAccounts limits the choices to those
     * valid for the primary contract's order rules, and passes null when no primary controller
     * exists yet.
     */
    val m_accountChooserListener = object : AccountChooserListener {
        override fun onCancel() {}

        override fun onAccountSelected(account: Account?) {
            onAccountChanged(OptionalValue.ofNullable(account))
        }

        override fun allowedAccounts(): List<*>? {
            return AccountSelector.accountsFor(getSubscription().getPrimaryController()?.orderRules())
        }
    }

    /**
     * Handed to the default trade account manager when the account selector is tapped; it opens
     * the chooser once the default account lookup finishes or fails.
     */
    val defaultAccountGetCallback = DefaultAccountCallback(this)

    override fun onCreateViewGuarded(inflater: LayoutInflater, container : ViewGroup?, savedInstanceState: Bundle?) : View? {
        // The order kind must be set before anything else, because isFund reads it and
        // onViewCreated uses isFund to choose click handlers, the account selector and the
        // quantity control; it comes from SWAP_KIND_KEY, which only newPredefinedSellInstance
        // sets.
        getSubscription().setOrderKind(SecurityType.fromCode(getArguments()?.getString(SWAP_KIND_KEY)))

        val view = inflater.inflate(LayoutIds.swap_bottom_sheet, container, false)?.run {
            BaseUIUtil.setCompanyName(findViewById<TextView>(ViewIds.company_name))
            this
        }
        m_content = view
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        m_yourPositionSize = view.findViewById(ViewIds.your_position_size)

        // The sell view shows the primary contract; for funds it gets no click listener, so the
        // fund being swapped cannot be changed from here.
        m_sellOrderView = view.findViewById<SwapOrderView>(ViewIds.sell_order_view).also { orderView ->
            if(!isFund()) {
                orderView.setOnClickListener {
                    openContractSearch(SWAP_INTENT_KEY)
                }
            }
        }
        m_buyOrderView = view.findViewById<SwapOrderView>(ViewIds.buy_order_view).also { orderView ->
            orderView.setOnClickListener {
                openContractSearch(TARGET_INTENT_KEY)
            }
        }
        m_swapIcon = view.findViewById(ViewIds.swap_icon)
        // A tap while the quantity field has focus only moves focus away, which commits the typed
        // quantity; a second tap opens the preview. The non-null assertions rely on updateUi
        // enabling this button only when both contracts are loaded and the account is not none.
        m_previewButton = view.findViewById<View>(ViewIds.preview_button).apply {
            setOnClickListener {

                if(m_quantityControlInputField!!.hasFocus()) {
                    resetFocus()
                } else {
                    // The order takes the secondary contract's conidex, the SWAP order type,
                    // default time in force, "false" for outside regular hours and the
                    // subscription's quantity, which is passed as null when none is set.
                    val orderData = OrderDataParcelable().also { orderData ->
                        val account = getSubscription().getAccount()!!
                        orderData.setAccount(account.accountCode())
                        orderData.setOrderType(OrderTypeToken.SWAP.key())
                        orderData.setTimeInForce(OrderConstants.DEFAULT.key())
                        orderData.setOutsideRth("false")
                        val qty = getSubscription().getQuantity()
                        orderData.setQuantity(qty?.toString())
                        orderData.setConidex(getSubscription().getSecondaryController()!!.conidex())
                    }

                    val response = OrderPreviewBottomSheetDialogFragment.newSwapOrderPreviewInstance(
                                        getSubscription().getPrimaryController()!!.conidex(),
                                        getSubscription().getSecondaryController()!!.conidex(),
                                        getSubscription().getPrimaryController()!!.contractInfo().displayName()!!,
                                        orderData,
                                        getSubscription().getPrimaryController()!!.orderRules()!!,
                                        ContractSelectedParcelable.fromRecord(getSubscription().getPrimaryController()!!.record()),
                                        'S',
                                        isFund())


                    // The preview is shown synchronously before this sheet is dismissed, so
                    // onDismiss can already find it and leaves the dim background in place behind
                    // it.
                    response.showNow(parentFragmentManager)
                    this@SwapBottomSheetDialogFragment.dismiss()
                }
            }
        }
        m_swapTitle = view.findViewById(ViewIds.swap_title)
        m_swapDescription = view.findViewById(ViewIds.swap_description)

        view.run {
            // With a single account no selector is shown, and m_accountDisplayNameTitle stays
            // null, which makes refreshAccountName a no-op.
            if(m_hasMultipleAccounts) {
                if (isFund()) {
                    // For funds the fund selector is made visible and given the account name view,
                    // but no click listener is set on it here.
                    m_accountSelector = findViewById<View?>(ViewIds.fund_account_selector)?.let { accountControl ->
                        accountControl.findViewById<PrivacyModeTextView>(ViewIds.account_display_name)?.initPrivacyDisplayMode(privacyModeForAccountChooser())
                        m_accountDisplayNameTitle = accountControl.findViewById(ViewIds.account_display_name)
                        accountControl.setVisibility(View.VISIBLE)
                        accountControl
                    }
                }
                else {
                    m_accountSelector = findViewById<View?>(ViewIds.account_selector)?.let { accountControl ->
                        accountControl.findViewById<PrivacyModeTextView>(ViewIds.account_display_name)?.initPrivacyDisplayMode(privacyModeForAccountChooser())
                        m_accountDisplayNameTitle = accountControl.findViewById(ViewIds.account_display_name)
                        // Tapping first asks the default trade account manager for the default
                        // account; DefaultAccountCallback then opens the chooser. Without a
                        // manager result nothing happens.
                        accountControl.setOnClickListener { _ ->
                            val mgrResult = DefaultTradeAccountManager.getManagerResult()
                            mgrResult.ifPresent { mgr -> mgr.fetchDefaultAccount(OptionalValue.of(defaultAccountGetCallback), false) }
                        }
                        accountControl.setVisibility(View.VISIBLE)
                        accountControl
                    }
                }
                refreshAccountName()
            }

            m_header = findViewById(ViewIds.header)

            initQuantityControl(view as ViewGroup)

            // Cloned after the selector's visibility was set, so the default set already contains
            // it; the target set is loaded from a separate layout resource.
            m_defaultConstraintSet.clone(m_header)
            m_targetConstraintSet.load(this@SwapBottomSheetDialogFragment.context, LayoutIds.swap_bottom_sheet_target)

            m_swapLinks = view.findViewById(ViewIds.swap_links)
            m_swapLinks?.apply {
                // The same disclosures sheet is reachable from the links view and, when the
                // feature flag is on, from the disclaimer text; only the links view receives the
                // flag as an argument.
                bind(isFund(), FeatureFlags.showsSwapDisclaimer(), true) {
                    SwapLegalDisclosuresBottomSheetFragment.showDisclosures(parentFragmentManager, isFund())
                }
            }
            m_disclaimerHsbc = view.findViewById<TextView>(ViewIds.swap_disclaimer)?.apply {
                if(FeatureFlags.showsSwapDisclaimer()) {
                    setOnClickListener {
                        SwapLegalDisclosuresBottomSheetFragment.showDisclosures(parentFragmentManager, isFund())
                    }
                }
            }
            // The disclaimer's visibility is stored only in the target set, so it takes effect
            // once either contract is loaded and the target set is applied.
            m_targetConstraintSet.setVisibility(ViewIds.swap_disclaimer,  if(FeatureFlags.showsSwapDisclaimer()) View.VISIBLE else View.GONE)

            // After re-creation with a contract already loaded, the target layout is applied at
            // once without a transition.
            if(savedInstanceState != null && (getSubscription().isSecondaryLoaded() || getSubscription().isPrimaryLoaded())) {
                animateViewsIfNeeded(animateTransitions = false)
            }

            // A predefined target contract is loaded right away, while a predefined swapped
            // contract waits in onAccountChanged for a real account; selectTargetPositionContract
            // removes the key so a re-created view does not reload it.
            getArguments()?.getString(TARGET_CONIDEX_KEY, null)?.also {
                getSubscription().loadSecondaryContract(it)
            }

            activity?.run {
                supportFragmentManager?.run {
                    // Registers the same listener instance that showAccountChooser passes to the
                    // chooser.
                    Oe2AccountBottomSheetDialogFragment.attachListener(this, m_accountChooserListener)
                }
            }

            updateUi()

            PrivacyModeSnackbar().showOnFragment(this@SwapBottomSheetDialogFragment, this)
        }
    }

    /**
     * Reuses the last delegate of the parent whose key equals this fragment's key; when none
     * matches, this fragment's subscription is added as a new delegate.
     */
    override fun attachAsDelegateToParent(parentSubscription : BaseSubscription ) {
        val key = subscriptionKey()
        // The last delegate with a matching key wins
        val delegate = (parentSubscription.delegates() as List<BaseSubscription>).findLast { sub -> sub.key() == key }
        if(delegate == null)
            parentSubscription.addDelegate(getSubscription())
        else
            m_subscription = delegate as SwapSubscription
    }

    override fun findViewById(resourceId : Int) : View? {
        return m_content?.findViewById(resourceId)
    }

    override fun getFragment(): Fragment {
        return this
    }

    /**
     * Clearing both fields makes the next call to subscriptionKey and getSubscription build the
     * key again and look the subscription up again.
     */
    override fun onDestroy() {
        super.onDestroy()
        m_subscriptionKey = null
        m_subscription = null
    }

    override fun onDismiss(dialog: DialogInterface) {
        // The dim background is dismissed only when no fragment tagged as the order preview is
        // present; otherwise it stays for the preview. The static display flag is reset after
        // super so canShow allows a new sheet.
        if(parentFragmentManager.findFragmentByTag("OrderPreviewBottomSheetDialogFragment") == null) {
            (parentFragmentManager.findFragmentByTag("TwsFullScreenDimBackgroundDialogFragment") as? TwsFullScreenDimBackgroundDialogFragment)
                ?.dismissAllowingStateLoss()
        }
        super.onDismiss(dialog)
        m_isDisplaying = false
    }

    /**
     * The mirror string that openContractSearch put into the intent comes back here and decides
     * which side the chosen contract fills; a missing intent, mirror string or contract is only
     * logged.
     */
    override fun onActivityResult(requestCode : Int, resultCode : Int, data : Intent?) {
        data?.run {
            val mirrorData = getStringExtra("zenralio.form.selectcontract.mirror_data")
            if(StringUtils.isNotEmpty(mirrorData)) {
                getParcelableExtra<ContractSelectedParcelable>("zenralio.contractdetails.data")?.let { item ->
                    val quote = item.quoteItem
                    when (mirrorData) {
                        SWAP_INTENT_KEY -> {
                            selectSwappedPositionContract(quote.conidExch)
                        }
                        TARGET_INTENT_KEY -> {
                            selectTargetPositionContract(quote.conidExch)
                        }

                        else -> {
                            Logger.warning("Contract search has returned a contract without conidex.")
                        }
                    }
                } ?: Logger.warning("Contract search has not returned a contract.")
            } else {
                Logger.warning("Contract search has not returned MIRROR_DATA string. Cannot detect if result is for Swapped or Target.")
            }
        } ?: Logger.warning("Contract search returned empty result.")
    }

    private fun selectSwappedPositionContract(conidEx : String) {
        // Removing the argument stops onAccountChanged from later loading the predefined contract
        // over the one just picked.
        getArguments()?.remove(CONIDEX_KEY)

        getSubscription().loadPrimaryContract(conidEx)

        updateUi()
    }

    private fun selectTargetPositionContract(conidEx : String) {
        getArguments()?.remove(TARGET_CONIDEX_KEY)

        getSubscription().loadSecondaryContract(conidEx)

        updateUi()
    }

    private fun openContractSearch(mirrorData : String) {

        // The mirror string picks the search activity: "swap" opens the swap search, any other
        // value the target search.
        val intent = Intent(context, if(mirrorData == SWAP_INTENT_KEY) ServiceLocator.getActivityRouter().swapSearchActivity() else ServiceLocator.getActivityRouter().targetSearchActivity())
        intent.putExtra("zenralio.activity.transparent", true)
        intent.putExtra("zenralio.form.selectcontract.returnToParent", true)
        intent.putExtra("zenralio.form.selectcontract.swap_contract_search", true)
        intent.putExtra("zenralio.form.selectcontract.companySearchSecTypes", SecurityType.join(SecurityType.swapSearchTypes()))

        // The current primary contract's conid and symbol are passed along; both are null while no
        // primary controller exists.
        intent.putExtra("zenralio.form.selectcontract.swap_conid", getSubscription().getPrimaryController()?.contractInfo()?.conid())
        intent.putExtra("zenralio.form.selectcontract.swap_symbol", getSubscription().getPrimaryController()?.contractInfo()?.symbol())
        intent.putExtra("zenralio.form.selectcontract.mirror_data", mirrorData)

        if(isFund()) {
            intent.putExtra("zenralio.form.selectcontract.fund_family_conidex", getSubscription().getPrimaryController()?.contractInfo()?.fundFamilyConidex())
            intent.putExtra("zenralio.mfund.exchange.isusnativefundswap", isUsNativeFundSwap())
        }

        // The result arrives in onActivityResult.
        startActivityForResult(intent, ResultCodes.SELECT_CONTRACT)
    }

    /**
     * Always returns false.
     */
    override fun onPrepareDialog(id: Int, dialog: Dialog?, args: Bundle?): Boolean {
        return false
    }

    override fun onAttach(context : Context) {
        super.onAttach(context)
        m_logic.onAttach()
    }

    override fun onPause() {
        super.onPause()
        m_logic.onPause()
    }

    override fun onResume() {
        super.onResume()
        m_logic.onResume()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        m_logic.onDestroyView()
    }

    override fun onStop() {
        super.onStop()
        m_logic.onStop()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        m_logic.onSaveInstanceState()
    }

    /**
     * Overrides the callback with an empty body.
     */
    override fun onResultCancel() {
        // Do not dismiss the bottom sheet.
    }

    /**
     * Applies the default set when showDisclosuresOnly is true, otherwise the target set, with an
     * animated transition only when requested. With several accounts the selector is forced
     * visible in both sets first, because applying a set resets child visibility to what that set
     * holds.
     */
    private fun animateViewsIfNeeded(animateTransitions: Boolean, showDisclosuresOnly : Boolean = false) {
        m_header?.run {
            if(animateTransitions) {
                TransitionManager.beginDelayedTransition(this)
            }

            if(m_hasMultipleAccounts) {
                val ownerViewId = if(isFund()) ViewIds.fund_account_selector else ViewIds.account_selector
                m_defaultConstraintSet.setVisibility(ViewIds.account_selector_divider, View.VISIBLE)
                m_targetConstraintSet.setVisibility(ownerViewId, View.VISIBLE)
                m_defaultConstraintSet.setVisibility(ownerViewId, View.VISIBLE)
            }

            if(showDisclosuresOnly) {
                m_defaultConstraintSet.applyTo(this)
            }
            else {
                m_targetConstraintSet.applyTo(this)
            }
        }
    }

    /**
     * May be called from any thread; the UI update is posted to the main thread and skipped when
     * getActivityIfSafe returns null.
     */
    fun onDataModelChanged() {
        getActivityIfSafe()?.run {
            runOnUiThread {
                updateUi()
            }
        }
    }

    private fun initQuantityControl(v: ViewGroup) {
        m_quantityControlContainer = v.findViewById(ViewIds.quantity_control)
        // The hidden focus requester takes focus whenever the input has to give it up, which fires
        // the focus listener below and so commits the typed text.
        m_hiddenFocusRequester = m_quantityControlContainer!!.findViewById(ViewIds.quantity_focus_requester)

        m_quantityControlInputField = m_quantityControlContainer!!.findViewById<EnhancedEditText>(ViewIds.quantity_input).apply {

            // Losing focus, whether through resetFocus, the edit-done action or the back callback,
            // always reformats the typed quantity.
            onFocusChangeListener = View.OnFocusChangeListener { _, isFocused ->
                if (!isFocused) {
                    commitQuantityChange()
                }
            }

            setSelectAllOnFocus(true)
            onBackPressedCallback {
                resetFocus()
            }

            BaseUIUtil.setOnEditDoneListener(this, { commitQuantityChange() }, id, m_hiddenFocusRequester)
        }

        m_quantityControlMinus = m_quantityControlContainer!!.findViewById<View>(ViewIds.quantity_minus).apply {
            setOnClickListener {
                decrementQuantity()
            }
        }
        m_quantityControlPlus = m_quantityControlContainer!!.findViewById<View>(ViewIds.quantity_plus).apply {
            setOnClickListener {
                incrementQuantity()
            }
        }
    }

    /**
     * The quantity control exists only for funds, and is enabled only once the primary fund is
     * loaded. Each refresh writes the subscription's quantity text into the field, replacing
     * whatever text it held.
     */
    private fun updateQuantityControl() {
        if (isFund()) {
            val enable = getSubscription().isPrimaryLoaded()

            m_quantityControlInputField?.let { input ->
                input.isEnabled = enable
                if(enable) {
                    input.setText(getSubscription().getQuantityText())
                }
            }
            m_quantityControlMinus?.isEnabled= enable
            m_quantityControlPlus?.isEnabled = enable
            m_quantityControlContainer?.visibility = View.VISIBLE
        }
        else {
            m_quantityControlContainer?.visibility = View.GONE
        }
    }

    /**
     * The typed text goes through formatTypedQuantity and the returned string is shown in the
     * field.
     */
    private fun commitQuantityChange() {
        m_quantityControlInputField?.setText(getSubscription().formatTypedQuantity(m_quantityControlInputField!!.text.toString()))
    }

    /**
     * resetFocus makes the input commit its typed text first; the field is then overwritten with
     * the subscription's formatted maximum quantity. decrementQuantity does the same with the
     * minimum.
     */
    private fun incrementQuantity() {
        BaseUIUtil.hideKeyboardFromBinder(context, m_quantityControlInputField?.windowToken)
        resetFocus()

        val qty = getSubscription().formatMaxQuantity()
        m_quantityControlInputField?.setText(qty)
    }

    private fun decrementQuantity() {
        BaseUIUtil.hideKeyboardFromBinder(context, m_quantityControlInputField?.windowToken)
        resetFocus()

        val qty = getSubscription().formatMinQuantity()
        m_quantityControlInputField?.setText(qty)
    }

    private fun resetFocus() {
        m_hiddenFocusRequester?.requestFocus()
    }

    /**
     * Redraws everything from the subscription. canSwap means at least one contract is loaded and
     * allDataLoaded means both are; for example, a loaded primary with a still-loading secondary
     * gives canSwap true, allDataLoaded false, a disabled preview button, the swapped title and a
     * loading buy view.
     */
    private fun updateUi() {
        refreshAccountName()

        val paramsLoaded = getSubscription().isPrimaryLoaded()
        val previewLoaded = getSubscription().isSecondaryLoaded()

        val secondaryControllerError = getSubscription().isSecondaryFailed()
        val primaryControllerError = getSubscription().isPrimaryFailed()
        val primaryControllerLoading = getSubscription().isPrimaryLoading()
        val preveiwLoading = getSubscription().isSecondaryLoading()

        val canSwap = paramsLoaded || previewLoaded
        val allDataLoaded = paramsLoaded && previewLoaded

        // Without a real account the preview button and both order views are disabled, so no
        // contract can be searched or previewed.
        val hasValidAccount = !Account.isNone(getSubscription().getAccount())

        m_previewButton?.setEnabled(allDataLoaded && hasValidAccount)
        m_buyOrderView?.setEnabled(hasValidAccount)
        m_sellOrderView?.setEnabled(hasValidAccount)
        m_swapLinks?.setEnabled(canSwap)
        m_disclaimerHsbc?.setEnabled(canSwap)

        // Title and description have four cases: both loaded, only the primary, only the
        // secondary, or neither; funds use their own strings in each case.
        if(getSubscription().isPrimaryLoaded() && getSubscription().isSecondaryLoaded()) {
            val titleTextId = if(isFund()) StringIds.swap_fund_title_both else StringIds.swap_title_both
            m_swapTitle?.setText(AndroidResources.getFormattedString(titleTextId,
                getSubscription().getPrimaryController()!!.contractInfo().displayName(),
                getSubscription().getSecondaryController()!!.contractInfo().displayName()))

            m_swapDescription?.run {
                visibility = View.GONE
            }
        }
        else if(paramsLoaded) {
            val titleTextId  = if(isFund()) StringIds.swap_fund_title_swapped else StringIds.swap_title_swapped
            m_swapTitle?.setText(AndroidResources.getFormattedString(titleTextId,
                getSubscription().getPrimaryController()!!.contractInfo().displayName()))

            // Fund descriptions are built as spannable text, and the US native variant gets a link
            // movement method so its spans can be tapped.
            if (isFund()) {
                if (isUsNativeFundSwap()) {
                    m_swapDescription?.text = getSpannableMFundDescription(StringIds.swap_fund_description_us_native)
                    m_swapDescription?.movementMethod = LinkMovementMethod.getInstance()
                } else {
                    m_swapDescription?.text = getSpannableMFundDescription(StringIds.swap_fund_description)
                }
            }
            else {
                val descrTextId = StringIds.swap_description_swapped
                m_swapDescription?.run {
                    text= AndroidResources.getFormattedString(descrTextId,
                        getSubscription().getPrimaryController()!!.contractInfo().displayName())
                }
            }
            m_swapDescription?.visibility = View.VISIBLE
        }
        else if(previewLoaded) {
            val titleTextId  = if(isFund()) StringIds.swap_fund_title_target else StringIds.swap_title_target
            m_swapTitle?.setText(AndroidResources.getFormattedString(titleTextId,
                getSubscription().getSecondaryController()!!.contractInfo().displayName()))

            val descrTextId = if(isFund()) StringIds.swap_fund_description_target else StringIds.swap_description_target
            m_swapDescription?.run {
                text= AndroidResources.getFormattedString(descrTextId,
                    getSubscription().getSecondaryController()!!.contractInfo().displayName())

                visibility = View.VISIBLE
            }
        }
        else {
            val titleTextId = if(isFund()) StringIds.swap_fund_title_empty else StringIds.swap_title_empty
            m_swapTitle?.setText(AndroidResources.getString(titleTextId))

            m_swapDescription?.run {
                val descrTextId = if(isFund()) {
                    getSpannableMFundDescription(if (isUsNativeFundSwap()) StringIds.swap_fund_description_us_native_empty else StringIds.swap_fund_description)
                } else {
                    AndroidResources.getString(StringIds.swap_description_empty)
                }
                text = descrTextId

                visibility = View.VISIBLE
            }
        }
        updateQuantityControl()

        // The sell view shows the primary in one of four states (loaded, loading, failed, not
        // chosen); when loaded, the buy view is also updated with the primary's info and the
        // account.
        if(getSubscription().isPrimaryLoaded()) {
            activity?.run {
                val contractInfo = getSubscription().getPrimaryController()!!.contractInfo()
                val orderRules = getSubscription().getPrimaryController()!!.orderRules()!!
                m_sellOrderView?.showSwappedContract(this, contractInfo, orderRules)
                m_buyOrderView?.updateForSwappedContract(contractInfo, orderRules, getSubscription().getAccount())

                if(isFund()) {
                    // The position line is shown only for funds with a non-empty position size
                    // text; no shown branch hides it again.
                    contractInfo.positionSize().let { positionText ->
                        if(StringUtils.isNotEmpty(positionText)) {
                            m_yourPositionSize?.apply {
                                visibility = View.VISIBLE
                                text = AndroidResources.getFormattedString(StringIds.swap_your_position_size, positionText)
                            }
                        }
                    }
                }
            }
        }
        else if(primaryControllerLoading) {
            m_sellOrderView?.setLoadingState(getSubscription().getOrderKind())
        }
        else if(primaryControllerError) {
            m_sellOrderView?.setErrorState(getSubscription().getPrimaryText())
        }
        else {
            m_sellOrderView?.setSelectState(getSubscription().getOrderKind())
        }

        // The buy view mirrors the same four states for the secondary; when loaded it gets both
        // contracts and whether the primary is loaded.
        if(previewLoaded) {
            activity?.run {
                m_buyOrderView?.showTargetContract(this,
                    getSubscription().getAccount(),
                    getSubscription().getSecondaryController()!!.contractInfo(),
                    getSubscription().getSecondaryController()!!.orderRules()!!,
                    getSubscription().getPrimaryController()?.contractInfo(),
                    getSubscription().getPrimaryController()?.orderRules(),
                    paramsLoaded)
            }
        }
        else if(preveiwLoading) {
            m_buyOrderView?.setLoadingState(getSubscription().getOrderKind())
        }
        else if(secondaryControllerError) {
            m_buyOrderView?.setErrorState(getSubscription().getSecondaryText())
        }
        else {
            m_buyOrderView?.setSelectState(getSubscription().getOrderKind())
        }

        // Without a preview button the layout is always re-applied
        val buttonEnabled = m_previewButton?.let { it.visibility == View.VISIBLE }
        // Compares the preview button's visibility with canSwap; when they differ, the header
        // animates to the target set if a contract is loaded, or to the default set if none is.
        if(buttonEnabled != canSwap) {
            animateViewsIfNeeded(animateTransitions = true, showDisclosuresOnly = !canSwap)
        }
    }

    /**
     * Looks the subscription up in the subscription manager by this fragment's key, and creates a
     * new one with the same key only when the lookup returns null; the result is cached until
     * onDestroy.
     */
    override fun getSubscription(): SwapSubscription {
        if(m_subscription == null) {
            m_subscription = ServiceLocator.getSubscriptionManager().find(subscriptionKey()) as SwapSubscription?
        }
        if(m_subscription == null) {
            m_subscription = SwapSubscription(subscriptionKey())
        }
        return m_subscription!!
    }

    private fun privacyModeForAccountChooser() : PrivacyDisplayMode {
        return PrivacyDisplayMode.NORMAL
    }

    override fun getActivityIfSafe(): FragmentActivity? {
        return ActivityHelper.getActivityIfSafe(this)
    }

    /**
     * Returns only the cached subscription, without the lookup or creation that getSubscription
     * performs, so it is null before the first getSubscription call.
     */
    fun locateSubscription() : BaseSubscription? {
        return m_subscription
    }

    /**
     * Both standard show overloads throw, so every display path goes through show(manager), which
     * adds the dim background in simple mode and sets the display flag.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        throw UnsupportedOperationException("Call show(manager: FragmentManager) instead.")
    }

    override fun show(transaction: FragmentTransaction, tag: String?): Int {
        throw UnsupportedOperationException("Call show(manager: FragmentManager) instead.")
    }

    fun show(manager: FragmentManager?) {
        manager?.run {
            if(BaseUIUtil.isSimpleMode()) {
                TwsFullScreenDimBackgroundDialogFragment.showIfAbsent(this)
            }

            // The static flag is set right after the show call so that isDisplayed reports true
            // before the fragment transaction has been executed and the tag can be found.
            super.show(this, TAG)

            m_isDisplaying = true
        }
    }

    /**
     * A new account clears both contracts, because they were loaded under the old account.
     */
    fun onAccountChanged(selectedAccount: OptionalValue<Account>) {
        val prevAccount = getSubscription().getAccount()
        getSubscription().setAccount(selectedAccount.orElse(null))
        getSubscription().clearPrimaryContract()
        getSubscription().clearSecondaryContract()
        onDataModelChanged()
        // Only on the first change away from no account is the predefined swapped contract loaded,
        // and only if the new account is real and no primary controller exists; the key is then
        // removed so this happens once.
        if(Account.isNone(prevAccount)) {
            getArguments()?.run {
                getString(CONIDEX_KEY, null)?.also {
                    if(getSubscription().getPrimaryController() == null) {
                        if(!Account.isNone(getSubscription().getAccount())) {
                            getSubscription().loadPrimaryContract(it)
                            getArguments()?.remove(CONIDEX_KEY)
                        }
                    }
                }
            }
        }
    }

    /**
     * Falls back to the empty account's display name when no account is set or its name is null.
     */
    private fun refreshAccountName() {
        m_accountDisplayNameTitle?.apply {
            var name: String? = getSubscription().getAccount()?.displayName()
            if (name == null) {
                name = Account.EMPTY.displayName()
            }
            setText(name)
        }
    }

    /**
     * Builds and shows the alert on the main thread, and does nothing when getActivityIfSafe
     * returns null.
     */
    fun showErrorDialog(errorText: String) {
        getActivityIfSafe()?.run {
            runOnUiThread {
                AlertDialog.Builder(this)
                    .setTitle(StringIds.error_title)
                    .setMessage(errorText)
                    .setPositiveButton(StringIds.ok) { _: DialogInterface?, _: Int -> }
                    .create()
                    .show()
            }
        }
    }

    private fun isFund() : Boolean {
        return SecurityType.FUND == getSubscription().getOrderKind()
    }

    /**
     * Reads m_subscription directly, so it is false until a subscription exists, and true only
     * when the symbol text equals the native US fund code.
     */
    private fun isUsNativeFundSwap() : Boolean {
        return m_subscription?.getSymbolText()?.let {
            it == FundExchangeType.NATIVE_US_FUND.code()
        } ?: false
    }

    private fun getSpannableMFundDescription(stringRes : Int) : CharSequence {
        return BaseUIUtil.getSpannableMFundDescription(stringRes, getSubscription().getPrimaryController()?.contractInfo()?.displayName(), this@SwapBottomSheetDialogFragment)
    }

    /**
     * The key combines this class name with the activity's own subscription key; the activity must
     * be a PageActivity or the cast throws. If no activity is attached yet, a key without a parent
     * is built, and it stays cached until onDestroy.
     */
    fun subscriptionKey() : SubscriptionKey {
        if(m_subscriptionKey == null) {
            m_subscriptionKey =
                activity?.run {
                    val parentKey = (this as PageActivity).createSubscriptionKey()
                    SubscriptionKey(this@SwapBottomSheetDialogFragment::class.java.name, parentKey)
                } ?: SubscriptionKey(this@SwapBottomSheetDialogFragment::class.java.name)
        }
        return m_subscriptionKey!!
    }

    /**
     * Both outcomes of the default account lookup open the chooser; a failure logs the message and
     * opens it with no default account.
     */
    class DefaultAccountCallback (private val fragment: SwapBottomSheetDialogFragment) : StringCallback<Any?>  {

        override fun onResult(errorMsg: String?) {
            fragment.logger().err(".defaultAccountGetCallback.fail Reason: $errorMsg")
            showAccountChooser(null)
        }

        override fun onSuccess(accountHolder: Any?) {
            onDefaultAccountLoaded(accountHolder as DefaultTradeAccountManager.AccountHolder)
        }

        fun onDefaultAccountLoaded(accountHolder: DefaultTradeAccountManager.AccountHolder) {
            val account = accountHolder.account
            fragment.logger().err(".defaultAccountGetCallback.done defaultAccount: $account")
            showAccountChooser(accountHolder)
        }

        fun showAccountChooser(accountHolder: DefaultTradeAccountManager.AccountHolder?) {
            fragment.activity?.run {
                supportFragmentManager?.run {
                    val builder = Oe2AccountBottomSheetDialogFragment.Builder()

                    // Preselects the subscription's account, or the app's default account when
                    // none is set; the default entry is marked selected only when a holder exists
                    // and its default is enabled.
                    val chooserAccount = fragment.getSubscription().getAccount() ?: AppConfig.instance().defaultAccount()
                    val avBuilder = builder.selectedAccount(OptionalValue.ofNullable(chooserAccount))
                        .showSearch(true)
                        .showAllocations(true)
                        .displayMode(ExpandableAllocationDisplayMode.PRIMARY_CHOOSER_FOR_ORDER_PLACE_CONTEXT)

                    val defaultAccount = accountHolder?.account

                    Oe2AccountBottomSheetDialogFragment.showChooser(this, avBuilder.defaultAccount(OptionalValue.ofNullable<Account?>(defaultAccount))
                        .defaultAccountSelected(accountHolder != null && accountHolder.isDefaultEnabled)
                        .dismissOnSelect(true).expanded(true),
                        fragment.m_accountChooserListener)
                }
            }
        }
    }

    companion object {
        private const val SUPPORTS_PRIVACY_MODE = false

        private const val TAG = "ImpactSwapBottomSheetDialogFragment"

        private const val SWAP_INTENT_KEY = "swap"
        private const val TARGET_INTENT_KEY = "target"

        private const val SWAP_KIND_KEY = "zenralio.activity.secType"
        private const val CONIDEX_KEY = "zenralio.activity.conidExchange"
        private const val TARGET_CONIDEX_KEY = "zenralio.activity.impact.preview.target_conidex"

        /**
         * Shared by all instances: set in show(manager) and cleared in onDismiss, so it covers the
         * time before the shown fragment can be found by TAG.
         */
        private var m_isDisplaying = false

        /**
         * True while the static flag is set or a fragment of this class is registered under TAG in
         * the given manager.
         */
        fun isDisplayed(manager: FragmentManager?) : Boolean {
            return m_isDisplaying || manager?.findFragmentByTag(TAG) is SwapBottomSheetDialogFragment
        }

        fun canShow(manager: FragmentManager?) : Boolean {
            return ActivityHelper.canShowDialog(manager) && !isDisplayed(manager)
        }

        /**
         * Opens the sheet with only the target contract predefined; the order kind argument is
         * left unset.
         */
        @JvmStatic
        private fun newPredefinedBuyInstance(targetConidex : String) : SwapBottomSheetDialogFragment {
            return SwapBottomSheetDialogFragment().apply {
                arguments = Bundle().apply {
                    putString(TARGET_CONIDEX_KEY, targetConidex)
                }
            }
        }

        /**
         * Opens the sheet with the swapped contract and its security type predefined; the contract
         * itself loads once an account is chosen.
         */
        @JvmStatic
        private fun newPredefinedSellInstance(conidex : String, quantityKind : SecurityType) : SwapBottomSheetDialogFragment {
            return SwapBottomSheetDialogFragment().apply {
                arguments = Bundle().apply {
                    putString(CONIDEX_KEY, conidex)
                    putString(SWAP_KIND_KEY, quantityKind.code())
                }
            }
        }

        @JvmStatic
        fun showContractDialog(record: Record, manager: FragmentManager?) {
            // A record that is neither a portfolio member nor of the type checked by
            // isRecordOfType becomes the target, unless the portfolio is open, which gives an
            // empty sheet; every other record becomes the swapped contract.
            if(canShow(manager)) {
                if(!record.isPortfolioMember() && !SecurityType.isRecordOfType(record)) {
                    if(record.isPortfolioOpen()) {
                        SwapBottomSheetDialogFragment().show(manager)
                    }
                    else {
                        newPredefinedBuyInstance(record.conidExch()).show(manager)
                    }
                }
                else {
                    newPredefinedSellInstance(record.conidExch(), record.secTypeObj()).show(manager)
                }
            }
        }

        @JvmStatic
        fun showDialog(manager: FragmentManager?) {
            if(canShow(manager)) {
                SwapBottomSheetDialogFragment().show(manager)
            }
        }

        @JvmStatic
        fun showPredefinedContractsDialog(swapConidEx: String?, targetConidEx: String?, manager: FragmentManager?) {
            if(canShow(manager)) {
                SwapBottomSheetDialogFragment().apply {
                    arguments = Bundle().apply {
                        if(StringUtils.isNotEmpty(swapConidEx)) {
                            putString(CONIDEX_KEY, swapConidEx)
                        }
                        if(StringUtils.isNotEmpty(targetConidEx)) {
                            putString(TARGET_CONIDEX_KEY, targetConidEx)
                        }
                    }
                }.also {
                    it.show(manager)
                }
            }
        }
    }
}
