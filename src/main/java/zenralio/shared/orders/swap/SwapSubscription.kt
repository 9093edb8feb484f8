/*
 * Holds the state behind a swap dialog: the account, a primary and a secondary contract
 * controller, the order kind and the trade quantity. subscribe() restarts any existing
 * controllers, then asks DefaultTradeAccountManager for the default account; its callback either
 * asks the user to confirm a different account or loads the primary contract from the fragment's
 * conidExchange argument. Each controller validates its loaded record, and on a state change it
 * reports a load error once, removes itself from the subscription and tells the fragment to
 * redraw. The quantity is first read from the primary record's independent position. The typed,
 * min and max helpers then change it within the primary contract's rules response.
 */
package zenralio.shared.orders.swap

import account.Account
import account.AccountSelectionListener

import zenralio.activity.base.BaseActivityCallbacks
import zenralio.shared.activity.base.BaseSubscription
import zenralio.shared.activity.base.ActivityBaseHolder
import zenralio.shared.activity.orders.OrderUtils
import zenralio.shared.activity.orders.AccountSelector
import zenralio.shared.app.DefaultTradeAccountManager
import zenralio.shared.ui.component.ComponentDialogs
import zenralio.shared.util.BaseUIUtil

import contracts.ContractLoader

import control.AppConfig as AppControl

import kotlin.jvm.internal.Ref.ObjectRef
import kotlin.math.max

import app.android.ServiceLocator

import orders.OrderRulesResponse
import orders.OrderTypeToken

import portfolio.PortfolioUtil

import app.contracts2.ConidEx
import app.contracts2.SecurityType

import utils.Logger
import utils.StringCallback
import utils.OptionalValue

import strings.StringUtils

import control.Record

import app.resources.ids.StringIds

import app.resources.AndroidResources

/**
 * SwapSubscription is an [ActivityBaseHolder] that fetches and stores data for two tradeable conids.
 *
 * @param key identifies this subscription (see [BaseSubscription]).
 */
class SwapSubscription(key: BaseSubscription.SubscriptionKey) : ActivityBaseHolder(key) {

    /*************************
    * Member Variables
    **************************/
    private var account: Account? = null
    /**
     * Replaced only by loadPrimaryContract when the conid or account differs, and set to null by
     * clearPrimaryContract after a failed load.
     */
    private var primaryController: SwapContractController? = null
    private var secondaryController: SwapContractController? = null
    /**
     * Stays UNKNOWN until setOrderKind is called; through hasSpecialOrderType it decides which
     * security types both controllers accept.
     */
    private var orderKind: SecurityType = SecurityType.UNKNOWN
    /**
     * Null until it is read from the primary position or set by one of the format helpers; once
     * non-null it is kept rather than read again.
     */
    private var quantity: Double? = null


    override fun loggerName() = "SwapSubscription"

    init {
        // Uses the platform's current account, but an account that fails Account.isValid becomes
        // null here.
        account = resolveDefaultAccount()
    }

    /*** CONTROLLER CLASS: FIRST CONTRACT ***/
    inner class PrimaryContractController(
        conidEx: String,
        private val ref: ObjectRef<SwapContractController>,
        private val subscription: SwapSubscription,
        orderKind: SecurityType,
        account: Account?
    ) : SwapContractController(conidEx, orderKind, account) {

        /**
         * Checks run in order and the first match wins: any base error, then a non-stock record
         * while the order kind is not an internal bag, then an invalid formatted independent
         * position. With an internal-bag order kind, a non-stock record passes the second check.
         */
        override fun validate(recordData: Record, response: OrderRulesResponse?): String? {
            val superError = super.validate(recordData, response)
            return when {
                StringUtils.isNotEmpty(superError) -> superError
                !subscription.hasSpecialOrderType() && !SecurityType.isStock(recordData.secTypeObj()) -> {
                    AndroidResources.getString(StringIds.securityTypeNotSupported)
                }
                !PortfolioUtil.isValidPosition(recordData.formattedIndependentPosition) -> {
                    AndroidResources.getString(StringIds.invalidPosition)
                }
                // if none of the above return null
                else -> null
            }
        }

        /**
         * ref.element is this controller itself, assigned in loadPrimaryContract right after
         * construction. compareAndSet on errorFlag means the contract is cleared and the dialog is
         * shown at most once, even if this runs again.
         */
        override fun onStateChanged() {
            // report a load error only once and drop this contract
            val errorMessage = this.ref.element!!.errorMessage
            if (errorMessage != null && this.ref.element!!.errorFlag.compareAndSet(false, true)) {
                subscription.clearPrimaryContract()
                subscription.fragment()?.showErrorDialog(errorMessage)
            }
            // The fragment is told to redraw on every state change, with or without an error.
            subscription.fragment()?.onDataModelChanged()
        }

        /**
         * Loaded means the base check passes and all four position strings are non-empty. Missing
         * values are logged only when save is true.
         */
        override fun isContractLoaded(save: Boolean): Boolean {
            var result =
                super.isContractLoaded(save) &&
                        StringUtils.allNotEmpty(
                            record!!.position,
                            record!!.formattedPosition,
                            record!!.independentPosition,
                            record!!.formattedIndependentPosition
                        )
            if (!result && save) {
                Logger.log("isContractLoaded: not loaded. position=${record!!.position}, formattedPosition=${record!!.formattedPosition}, " +
                        "independentPosition=${record!!.independentPosition}, formattedIndependentPosition=${record!!.formattedIndependentPosition}")
            }
            return result
        }
    }



    /*** CONTROLLER CLASS: SECOND CONTRACT ***/
    inner class SecondaryContractController(
        conidEx: String,
        private val ref: ObjectRef<SwapContractController>,
        private val subscription: SwapSubscription,
        orderKind: SecurityType,
        account: Account?
    ) : SwapContractController(conidEx, orderKind, account) {

        /**
         * Unlike the primary check, the type mismatch errors here replace any base error. An
         * internal-bag order kind requires an internal-bag record, and any other kind requires a
         * stock. Only in the else branch is the base error kept, with an empty string turned into
         * null.
         */
        override fun validate(recordData: Record, response: OrderRulesResponse?): String? {
            var errorMessage =
                super.validate(recordData, response)
            when {
                subscription.hasSpecialOrderType() &&
                !SecurityType.isInternalBag(recordData.secTypeObj()) ->
                    errorMessage =
                        AndroidResources.getString(StringIds.securityTypeMismatch)
                !subscription.hasSpecialOrderType() &&
                !SecurityType.isStock(recordData.secTypeObj()) -> {
                    errorMessage =
                        AndroidResources.getString(StringIds.securityTypeNotSupported)
                }
                else ->
                    errorMessage = if (StringUtils.isNotEmpty(errorMessage)) errorMessage else null
            }
            return errorMessage
        }

        /**
         * Same once-only error handling as the primary controller, but this clears the secondary
         * slot.
         */
        override fun onStateChanged() {
            // report a load error only once and drop this contract
            val errorMessage = ref.element!!.errorMessage
            if (errorMessage != null && ref.element!!.errorFlag.compareAndSet(false, true)) {
                subscription.clearSecondaryContract()
                subscription.fragment()?.showErrorDialog(errorMessage)
            }
            subscription.fragment()?.onDataModelChanged()
        }

    }

    // primary methods
    fun isPrimaryFailed(): Boolean { return isFailed(primaryController) }
    /**
     * Null when no primary controller exists, for example after a failed load cleared it.
     */
    fun getPrimaryText(): String? { return this.primaryController?.displayText }
    fun isPrimaryLoaded(): Boolean { return isLoaded(primaryController) }
    fun isPrimaryLoading(): Boolean { return isLoading(primaryController) }

    // secondary methods
    fun isSecondaryFailed(): Boolean { return isFailed(secondaryController) }
    fun getSecondaryText(): String? { return this.secondaryController?.displayText }
    fun isSecondaryLoaded(): Boolean { return isLoaded(secondaryController) }
    fun isSecondaryLoading(): Boolean { return isLoading(secondaryController) }

    /**
     * Null when no fragment is bound, it has no arguments, or the key is absent.
     */
    fun getConidExchangeArg(): String? {
        return fragment()?.arguments?.getString("zenralio.activity.conidExchange", null)
    }

    /**
     * Returns null when the bound fragment is not a SwapBottomSheetDialogFragment.
     */
    override fun fragment(): SwapBottomSheetDialogFragment? {
        return super.fragment() as? SwapBottomSheetDialogFragment
    }

    // check if controller loading failed
    private fun isFailed(controller: SwapContractController?): Boolean {
        // A null controller never equals a state, so isFailed, isLoaded and isLoading all return
        // false for an empty slot.
        return (controller?.loadingState == SwapContractController.LoadingState.FAILED)
    }

    private fun isLoaded(controller: SwapContractController?): Boolean {
        return controller?.loadingState == SwapContractController.LoadingState.LOADED
    }

    // check if controller is loading conid
    private fun isLoading(controller: SwapContractController?): Boolean {
        return (controller?.loadingState == SwapContractController.LoadingState.LOADING)
    }

    // set the account
    override fun setAccount(newAccount: Account?) { account = newAccount }

    /**
     * An internal-bag order kind changes the validation rules of both controllers.
     */
    private fun hasSpecialOrderType(): Boolean {
        return SecurityType.isInternalBag(orderKind)
    }

    // clear a contract when its load fails
    fun clearPrimaryContract() {
        // stop() runs before the reference is dropped, so the discarded controller no longer runs.
        primaryController?.stop()
        primaryController = null
    }

    fun clearSecondaryContract() {
        secondaryController?.stop()
        secondaryController = null
    }

    // function to start contract load request
    private fun subscribeContract(conidStr: String, controller: SwapContractController) {
        // The security type sent with the request is decoded from the controller's key, not from
        // orderKind.
        val conid = ConidEx(conidStr)
        val typeCode = controller.key.value
        val securityType = SecurityType.fromCode(typeCode)
        ContractLoader.requestContract(ServiceLocator.getPlatform().appContext, conid, securityType)
    }


    /**
     * Builds a new controller only when the requested conid or the current account differs from
     * the existing one, so repeated calls with the same values keep the loaded contract. The
     * ObjectRef lets the new controller reach itself from its callbacks.
     */
    fun loadPrimaryContract(conidEx: String) {
        val ref = ObjectRef<SwapContractController>()
        ref.element = primaryController
        if (StringUtils.stringsDiffer(ref.element?.conid, conidEx) || StringUtils.valuesDiffer(ref.element?.account, account)) {
            ref.element = PrimaryContractController(
                conidEx,
                ref,
                this,
                this.orderKind,
                this.account
            )
            primaryController = ref.element
            // Gives the new controller the secondary's conid, or null if no secondary is loaded.
            ref.element!!.linkOther(secondaryController?.conid)
            subscribeContract(conidEx, ref.element!!)
        }
    }

    fun loadSecondaryContract(conidEx: String) {
        val ref = ObjectRef<SwapContractController>()
        ref.element = secondaryController
        if (StringUtils.stringsDiffer(ref.element?.conid, conidEx) || StringUtils.valuesDiffer(ref.element?.account, account)) {
            ref.element = SecondaryContractController(
                conidEx,
                ref,
                this,
                this.orderKind,
                this.account
            )
            secondaryController = ref.element
            ref.element!!.linkOther(primaryController?.conid)
            subscribeContract(conidEx, ref.element!!)
        }
    }


    /********************************
     * ACCOUNT SELECTION METHODS
     ********************************/

    // notify a swap fragment when it gets bound
    override fun bindFragment(frag: BaseActivityCallbacks) {
        // The swap fragment redraws right after binding, so it shows data loaded before it was
        // attached.
        super.bindFragment(frag)
        when (frag) {
            is SwapBottomSheetDialogFragment -> {
                frag.onDataModelChanged()
            }
        }
    }

    // this listener is called when the user selects an account from the modal
    private val accountListener = object : AccountSelectionListener {
        // The listener removes itself first, so each registration made in defaultAccountCallback
        // is handled once.
        override fun accountSelected(account: Account?) {
            AppControl.instance().removeAccountListener(this)
            fragment()?.onAccountChanged(OptionalValue.ofNullable(account))
        }
    }

    /**
     * A null current account stays null, and so does one that fails Account.isValid.
     */
    private fun resolveDefaultAccount(): Account? {
        val result = AppControl.instance().currentAccount()
            return if (result != null && !Account.isValid(result)) null else result
    }

    // this is called separately from the accountListener callback
    private val defaultAccountCallback = object : StringCallback<DefaultTradeAccountManager.AccountHolder> {
        // Picks an account from the available list, the current account and the manager's account.
        // Whether the fragment has a conidExchange argument is also passed to the chooser.
        override fun onSuccess(result: DefaultTradeAccountManager.AccountHolder) {
            val currentAccount = resolveDefaultAccount()
            val accounts = AccountSelector.accountsFor(null)
            val selectedAccount = result.account
            val hasConidExchange = this@SwapSubscription.fragment()?.arguments?.containsKey("zenralio.activity.conidExchange") ?: false
            val newAccount: Account = AccountSelector.chooseAccount(accounts, currentAccount, selectedAccount, hasConidExchange, false, null)

            // A restricted account leads to nothing here: no account change and no contract load.
            if (!newAccount.isRestricted) {
                // We need to update the account only if it is different
                if (!StringUtils.valuesEqual(account, newAccount)) {
                    // The listener must be registered before the dialog is shown so it receives
                    // the choice. The early return means no contract is loaded until the account
                    // question is settled.
                    AppControl.instance().addAccountListener(this@SwapSubscription.accountListener)
                    ComponentDialogs.show(newAccount, true, fragment()?.context)
                    return
                }
                // if the fragment was given a conidExchange argument, load the first tradeable conid
                val conid: String? = getConidExchangeArg()
                conid?.let {
                    loadPrimaryContract(it)
                }
            }
        }
        override fun onResult(reason: String) {
            // On failure the reason is only logged, and no primary contract is loaded.
            logger.err(".defaultAccountCallback.fail Reason: $reason")
        }
    }

    // this is used when the user selects an account from the modal
    fun getAccountListener() = accountListener
    // this is used when requesting the default account
    fun getDefaultAccountCallback() = defaultAccountCallback
    /**
     * Existing controllers restart first. Without a manager result, the primary contract loads
     * straight from the argument; otherwise the default-account callback decides.
     */
    override fun subscribe() {
        primaryController?.start()
        secondaryController?.start()

        DefaultTradeAccountManager.getManagerResult()
            .ifPresentOrElse(
                { it.fetchDefaultAccount(OptionalValue.of(defaultAccountCallback), false) },
                { getConidExchangeArg()?.let { conid -> loadPrimaryContract(conid) } }
            )
    }

    /**
     * Controllers are stopped but kept, so a later subscribe() can restart them.
     */
    override fun unsubscribe() {
        primaryController?.stop()
        secondaryController?.stop()
    }

    fun getOrderKind() = orderKind
    fun getAccount() = account
    /**
     * Read only once the primary is loaded and only while quantity is null, so later position
     * changes do not replace a value already set.
     */
    fun getQuantity(): Double? {
        if (quantity == null && isPrimaryLoaded()) {
            val text = primaryController?.record?.independentPosition
            if (text != null) quantity = BaseUIUtil.parseDouble(text)
        }
        return quantity
    }
    fun getQuantityText() = formatQuantity(getQuantity())
    fun getPrimaryController() = primaryController
    fun getSecondaryController() = secondaryController

    /**
    * set the number of shares to trade
    */
    fun formatTypedQuantity(typedQuantity: String): String {
        // Parses the text, rounds it with the rules response if one exists, and stores it only
        // when buildOrderMessage returns an empty message. Text such as "abc" throws
        // NumberFormatException, and a rejected value such as one over the maximum leaves the old
        // quantity. Either way the returned text is the stored quantity.
        return try {
            var quantity = typedQuantity.toDouble()
            primaryController?.rulesResponse?.let {
                quantity = it.roundPrice(quantity)
            }
            val message = buildOrderMessage(typedQuantity, quantity)
            if (StringUtils.isEmpty(message)) {
                this.quantity = quantity
            }
            formatQuantity(getQuantity())
        } catch (e: NumberFormatException) {
            formatQuantity(getQuantity())
        }
    }

    /**
     * Returns an empty string when the increment or quantity is unknown. A quantity below one
     * increment is returned without being stored.
     */
    fun formatMinQuantity(): String {
        val increment = primaryController?.rulesResponse?.sizeIncrement
        val currentValue = getQuantity()
        if (increment == null || currentValue == null) return ""
        // if current quantity is less than increment, can't do anything
        if (currentValue < increment) return formatQuantity(currentValue)

        // if current value is integer, subtract increment amount
        // otherwise round down to nearest integer
        var targetValue = if (currentValue % 1 == 0.0 ) {
            // Example: quantity 10 with increment 1 gives max(1, 9) = 9. A fractional quantity
            // such as 10.5 skips this and is truncated to 10 below.
            max(increment.toDouble(), currentValue - increment)
        } else {
            currentValue
        }

        // Truncation also applies after subtracting: quantity 3 with increment 0.5 gives 2.5,
        // which becomes 2.
        targetValue = targetValue.toInt().toDouble()
        this.quantity = targetValue
        return formatQuantity(targetValue)
    }

    /**
     * Returns an empty string when the increment, the quantity or the record's maximum is unknown.
     */
    fun formatMaxQuantity(): String {
        val increment = primaryController?.rulesResponse?.sizeIncrement
        val currentValue = getQuantity()
        val maxValue = primaryController?.record?.maxQuantity
        if (increment == null || currentValue == null || maxValue == null) return ""

        // cap at the maximum, otherwise round down to an integer
        val targetValue = if (currentValue + increment >= maxValue) {
            // Example: quantity 10, increment 1, maximum 10.5 gives 11 >= 10.5, so 10.5 is stored
            // as is.
            maxValue
        }
        else {
            (currentValue + increment).toInt().toDouble()
        }

        this.quantity = targetValue
        return formatQuantity(targetValue)
    }

    fun getSymbolText() = primaryController?.record?.symbolText
    fun setOrderKind(kind: SecurityType) { orderKind = kind }

    /**
     * An empty string for null. Otherwise the value is formatted as a FUND quantity using the
     * primary's decimal format when a rules response exists.
     */
    private fun formatQuantity(double: Double?): String {
        if(double == null) return ""
        val quantity = OrderRulesResponse.formatQuantity(
            double, SecurityType.FUND, 'S',
            primaryController?.rulesResponse?.decimalFormat
        )
        return BaseUIUtil.toDisplayText(quantity).toString()
    }

    /**
     * A quantity above the primary record's maximum returns that message before any other check. A
     * non-empty result tells formatTypedQuantity not to store the quantity.
     */
    private fun buildOrderMessage(qtyText: String, availableQty: Double): String? {
        primaryController?.record?.maxQuantity?.let { maxQty ->
            if (availableQty > maxQty) {
                return AndroidResources.getString(StringIds.maxQuantityExceeded)
            }
        }
        // Otherwise validation uses the first SWAP rule from the primary's rules response, and
        // both are null when no rules have loaded.
        return OrderUtils.getOrderValidationMessage(
            availableQty,
            qtyText,
            null,
            primaryController?.rulesResponse?.getRules(true)?.firstOrNull { it.type == OrderTypeToken.SWAP },
            primaryController?.rulesResponse,
            false,
            null,
            SecurityType.FUND,
            false)
    }

}
