package zenralio.shared.orders.swap

import account.Account
import app.contracts2.ConidEx
import app.contracts2.SecurityType
import control.AppConfig
import control.LoginListener
import control.MktDataChangesSet
import control.Record
import marketdata.ColumnIds
import marketdata.IntFlags
import orders.OrderRulesListener
import orders.OrderRulesParams
import orders.OrderRulesResponse
import strings.StringUtils
import java.util.concurrent.atomic.AtomicBoolean

/**
 * One side of a swap: follows the record of a contract (its symbol, name and the account's
 * position) and asks the order rules of a swap of it for the account. Once both have come the
 * contract is validated: LOADED, or FAILED with the validation's message. Each change of state is
 * reported through [onStateChanged].
 */
abstract class SwapContractController(val conid: String, orderKind: SecurityType, val account: Account?) {

    enum class LoadingState { LOADING, LOADED, FAILED }

    /** The order kind's code: the security type the contract is asked as. */
    val key: utils.OptionalValue<String> = utils.OptionalValue.ofNullable(orderKind.code())
    var record: Record? = AppConfig.instance().getRecord(ConidEx(conid))
    var rulesResponse: OrderRulesResponse? = null
    var errorMessage: String? = null
    val errorFlag = AtomicBoolean(false)
    var loadingState = LoadingState.LOADING
    private var otherConid: String? = null
    private var rulesRequestId: String? = null
    private var started = false

    /** The contract's symbol while it loads, the failure's message once it failed. */
    val displayText: String?
        get() = if (loadingState == LoadingState.FAILED) errorMessage else record?.symbol()

    private val recordListener = object : LoginListener {
        override fun onRecordChanged(record: Record, changes: MktDataChangesSet?) = checkLoaded()
        override fun getFields(): IntFlags = IntFlags(ColumnIds.SYMBOL, ColumnIds.COMPANY_NAME, ColumnIds.SEC_TYPE, ColumnIds.POSITION)
    }

    private val rulesListener = object : OrderRulesListener {
        override fun onRulesLoaded(orderRules: OrderRulesResponse) {
            rulesResponse = orderRules
            checkLoaded()
        }

        override fun onRulesFailed(message: String) = fail(message)
    }

    init {
        start()
    }

    /** The other side's contract: the rules are asked for a swap between the two. */
    fun linkOther(otherConidEx: String?) {
        otherConid = otherConidEx
        if (started) {
            requestRules()
        }
    }

    fun start() {
        if (started) return
        started = true
        record?.let { if (it.subscribeInternal(recordListener, true)) AppConfig.instance().updateSubscription(it) }
        requestRules()
    }

    fun stop() {
        if (!started) return
        started = false
        record?.let { if (it.unsubscribeKeepState(recordListener, true)) AppConfig.instance().updateSubscription(it) }
        rulesRequestId?.let { AppConfig.instance().cancelOrderRulesRequest(it) }
        rulesRequestId = null
    }

    private fun requestRules() {
        rulesRequestId?.let { AppConfig.instance().cancelOrderRulesRequest(it) }
        rulesResponse = null
        loadingState = LoadingState.LOADING
        rulesRequestId = AppConfig.instance().requestOrderRules(OrderRulesParams(conid, 'S', null, otherConid), rulesListener)
    }

    /** Null when the contract can be swapped, else the reason why not (the sides' own checks). */
    open fun validate(recordData: Record, response: OrderRulesResponse?): String? = null

    /** Called on every change of [loadingState] and on each data update once loaded. */
    abstract fun onStateChanged()

    /** The record has its symbol and the rules have come; save logs what is missing (subclasses). */
    open fun isContractLoaded(save: Boolean): Boolean =
        rulesResponse != null && StringUtils.isNotEmpty(record?.symbol())

    private fun checkLoaded() {
        val rec = record ?: return
        if (loadingState == LoadingState.FAILED || !isContractLoaded(true)) return
        val error = validate(rec, rulesResponse)
        if (error != null) fail(error) else {
            loadingState = LoadingState.LOADED
            onStateChanged()
        }
    }

    private fun fail(message: String?) {
        errorMessage = message ?: ""
        loadingState = LoadingState.FAILED
        onStateChanged()
    }

    fun record(): Record? = record
    fun orderRules(): OrderRulesResponse? = rulesResponse
    fun conidex(): String = conid
    fun contractInfo(): SwapContractInfo = SwapContractInfo(record)

    /** What the sheet shows of the contract, read from its record. */
    class SwapContractInfo(private val record: Record?) {
        fun conid(): Int? = record?.conidEx()?.conid
        fun symbol(): String? = record?.symbol()
        fun displayName(): String? = record?.getDisplaySymbol()?.takeIf { it.isNotEmpty() } ?: record?.symbol()
        fun positionSize(): String? = record?.formattedPosition
        fun fundFamilyConidex(): String? = record?.conidExch()
    }
}
