/*
 * Keeps one cross-marketing payload, keyed by its symbol and exchange, and sets an origin string
 * built from its anchor contract on matching order requests. registerCrossMarketing takes a parsed
 * payload. If the payload or its anchor lacks a symbol or security type, it looks up records by
 * conIdEx, and an inner ContractListener fills the gaps from record updates. The payload is stored
 * only once it is complete, either when the data arrives or when a two-second main-thread timeout
 * fires, and storing it ends the record subscription. includeCrossMarketingOriginIfNeeded reads
 * the stored payload, and reset clears both it and any pending listener.
 */
package contract

import android.os.Handler
import android.os.Looper
import android.util.Pair

import com.google.gson.annotations.SerializedName

import control.AppConfig
import control.Record
import control.RecordFieldSource

import orders.OrderRequest

import marketdata.ColumnIds
import marketdata.IntFlags

import utils.Logger
import utils.PrefixedLogger

import strings.StringUtils

/**
 * Controller for cross marketing original contract.
 */
enum class CrossMarketingController {
    INSTANCE;

    private val logger = PrefixedLogger("CrossMarketingController")
    /**
     * Uses the main looper, so the fail timeout posted by ContractListener.subscribe runs on the
     * main thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Pairs the buildKey result from the payload's symbol and exchange with the payload itself.
     * Only saveCrossMarketingData sets it, and only with a complete payload, which is why the
     * later symbolStr!! reads hold.
     */
    private var crossMarketingPayload: Pair<String, CrossMarketingPayload>? = null
    /**
     * The listener waiting for record data. Registering destroys the previous listener, and
     * ContractListener.unsubscribe clears this field.
     */
    private var crossMarketingContractListener: ContractListener? = null

    /**
     * Does nothing when either argument is null or empty, when no payload is stored, or when
     * Logger.areEqual rejects the key. A payload stored without an exchange has a key ending in
     * '@', so it never matches here, because the exchange argument must be non-empty.
     */
    fun includeCrossMarketingOriginIfNeeded(symbol: String?, exchange: String?, orderRequest: OrderRequest) {
        if (symbol.isNullOrEmpty() || exchange.isNullOrEmpty()) return
        val anchor = crossMarketingPayload ?: return

        if (Logger.areEqual(buildKey(symbol, exchange), anchor.first)) {
            val anchorContract = anchor.second.anchorContract
            val format = anchorContract.format ?: return
            val exchangeStr = anchorContract.exchange
            val symbolStr = anchorContract.symbol

            // When {SYMBOL@EXCHANGE} is present, {SYMBOL} and {EXCHANGE} are left untouched. For
            // example, format '{SYMBOL@EXCHANGE}/{SECTYPE}' with anchor symbol 'AAA', exchange
            // 'BBB' and secType 'STK' gives 'AAA@BBB/STK'. With an empty exchange, the placeholder
            // becomes just 'AAA'.
            val valueToInclude = when {
                format.contains(FORMAT_SYMBOL_EXCHANGE) -> if (!exchangeStr.isNullOrEmpty())
                    format.replace(FORMAT_SYMBOL_EXCHANGE, "$symbolStr@$exchangeStr")
                else
                    format.replace(FORMAT_SYMBOL_EXCHANGE, symbolStr!!)
                else -> {
                    format.replace(FORMAT_SYMBOL, symbolStr!!)
                        .run {
                            // A null exchange leaves {EXCHANGE} in the text, while an empty one
                            // removes it.
                            if(exchangeStr != null)
                                replace(FORMAT_EXCHANGE, exchangeStr)
                            else
                                this
                        }
                }
            }.let { value -> anchorContract.conIdEx?.let { value.replace(FORMAT_CONIDEX, it) } ?: value }

            // {CONIDEX} stays in the result when conIdEx is null; secType is non-empty here
            // because the stored payload is complete.
            val result = anchorContract.secType?.run { valueToInclude.replace(FORMAT_SECTYPE, this) } ?: valueToInclude

            orderRequest.setOrigin(result)
            if (logger.extLogEnabled()) {
                val key = orderRequest.orderId() ?: orderRequest.orderKey() ?: ""
                val channel = orderRequest.channel()
                val clOrdId = orderRequest.clOrdId()
                val sign = orderRequest.sign()
                logger.log("Included \"$result\" origin into \"[$key::$channel::$clOrdId::$sign\"] Order request")
            }
        }
    }

    /**
     * Replaces any pending listener first. Records are looked up only for the part, payload or
     * anchor, that is incomplete; a complete part gets null and is never watched.
     */
    fun registerCrossMarketing(qdPayload: CrossMarketingPayload) {
        crossMarketingContractListener?.destroy()
        val contractRecord = when {
            !qdPayload.isComplete() -> AppConfig.instance().findRecord(qdPayload.conIdEx)
            else -> null
        }
        val contractAnchorRecord = when {
            !qdPayload.anchorContract.isComplete() -> AppConfig.instance().findRecord(qdPayload.anchorContract.conIdEx)
            else -> null
        }

        // With no record to watch, the payload is saved as it is, so it is stored only if it is
        // already complete.
        if (contractRecord == null && contractAnchorRecord == null) {
            // no sense to ask contract md, just trigger
            saveCrossMarketingData(qdPayload)
        } else {
            crossMarketingContractListener = ContractListener(contractRecord, contractAnchorRecord, qdPayload)
            // trigger first onRecordChanged as it is empty object
            contractRecord?.let { crossMarketingContractListener?.onRecordChanged(it) }
            // If the previous call completed the payload, saving cleared
            // crossMarketingContractListener, so this ?. call is skipped.
            contractAnchorRecord?.let { crossMarketingContractListener?.onRecordChanged(it) }
            // isComplete is checked after the record values are copied in. Only a payload that is
            // still incomplete subscribes and starts the timeout.
            if (qdPayload.isComplete()) {
                saveCrossMarketingData(qdPayload)
            } else {
                crossMarketingContractListener?.subscribe()
            }
        }
    }

    /**
     * Fills CROSS_SELL_KEY; for example, symbol 'AAA' and exchange 'BBB' give 'AAA@BBB'.
     */
    private fun buildKey(symbol: String, exchange: String): String {
        return CROSS_SELL_KEY
            .replace(FORMAT_SYMBOL, symbol)
            .replace(FORMAT_EXCHANGE, exchange)
    }

    /**
     * An incomplete payload leaves the previously stored payload in place. In both cases the
     * current listener's record subscriptions end.
     */
    private fun saveCrossMarketingData(payload: CrossMarketingPayload) {
        if (payload.isComplete()) {
            crossMarketingPayload = Pair(buildKey(payload.symbol!!, payload.exchange.orEmpty()), payload)
            logger.log("Keep as last reference  $payload")
        }

        crossMarketingContractListener?.unsubscribe()

    }

    /**
     * Cancels the pending fail task before saving, so the timeout cannot save the payload a second
     * time.
     */
    private fun saveCrossMarketingDataIfDataArrived(payload: CrossMarketingPayload) {

        if (payload.isComplete()) {
            crossMarketingContractListener?.removeTimeout()
            saveCrossMarketingData(payload)
        }
    }

    class CrossMarketingPayload : ContractData() {
        /**
         * If the JSON has no anchor_contract, this lateinit property stays uninitialised and any
         * access to it, including isComplete, throws.
         */
        @SerializedName("anchor_contract")
        lateinit var anchorContract: AnchorContract
        /**
         * Complete only when both this contract and its anchor have a non-empty symbol and
         * secType; exchange and conIdEx may be missing.
         */
        override fun isComplete() = super.isComplete() && anchorContract.isComplete()

        override fun toString() = "${super.toString()}:anchor=$anchorContract"
    }

    class AnchorContract : ContractData() {
        /**
         * Template for the origin string, using the FORMAT_* placeholders from the companion
         * object.
         */
        @SerializedName(ATTR_FORMAT)
        var format: String? = null

        override fun toString() = "${super.toString()}:format=$format"
    }

    open class ContractData {
        @SerializedName(CONIDEX)
        var conIdEx: String? = null

        @SerializedName(SYMBOL)
        var symbol: String? = null

        @SerializedName(EXCHANGE)
        var exchange: String? = null

        @SerializedName(SEC_TYPE)
        var secType: String? = null

        /**
         * Exchange is not required; buildKey then uses an empty string in its place.
         */
        open fun isComplete() = StringUtils.isNotEmpty(symbol) && StringUtils.isNotEmpty(secType)

        /**
         * Null parts are skipped, so the joined text does not show which fields are missing.
         */
        override fun toString() = listOfNotNull(conIdEx, symbol, exchange, secType).joinToString(":")
    }

    /**
     * Watches the records found for the incomplete payload and anchor, and on each change copies
     * their symbol, secType and exchange into the shared payload object.
     */
    inner class ContractListener(private val contractRecord: Record?,
                           private val anchorRecord: Record?,
                           private val payload: CrossMarketingPayload): RecordFieldSource {
        /**
         * Set by destroy, so later record changes still copy values but no longer save the
         * payload.
         */
        private var destroyed = false
        /**
         * Posted by subscribe for FAILED_TO_GET_MD_TIMEOUT. When it fires, the payload is saved
         * with whatever data has arrived, which stores it only if it is complete.
         */
        private val failTimeoutTask = Runnable {
            onFailedToGetMd(this@CrossMarketingController, this@ContractListener)
        }

        private fun onFailedToGetMd(controller: CrossMarketingController, contractListener: ContractListener) {
            if (controller.logger.extLogEnabled()) controller.logger.log("failedToGetMdTask")
            controller.saveCrossMarketingData(contractListener.payload)
        }

        fun destroy() {
            removeTimeout()
            destroyed = true
            unsubscribe()
            if (logger.extLogEnabled()) logger.log("destroy $payload")
        }

        override fun getFields() = IntFlags(DATA_FLAGS)

        /**
         * Records are matched by equality, so if both records are equal only the first branch
         * runs. Only non-null record values overwrite payload fields.
         */
        override fun onRecordChanged(record: Record) {
            when (record) {
                contractRecord -> {
                    record.symbol()?.let { payload.symbol = it }
                    record.getSecTypeCode()?.let { payload.secType = it }
                    record.getExchange()?.let { payload.exchange = it }
                }
                anchorRecord -> {
                    record.symbol()?.let { payload.anchorContract.symbol = it }
                    record.getSecTypeCode()?.let { payload.anchorContract.secType = it }
                    record.getExchange()?.let { payload.anchorContract.exchange = it }
                }
            }

            if (!destroyed) {
                saveCrossMarketingDataIfDataArrived(payload)
            }
        }

        fun removeTimeout() {
            if (logger.extLogEnabled()) logger.log("removeCallBack")
            handler.removeCallbacks(failTimeoutTask)
        }

        /**
         * Called only from registerCrossMarketing, and only while the payload is still incomplete.
         */
        fun subscribe() {
            contractRecord?.subscribe(this)
            anchorRecord?.subscribe(this)
            handler.postDelayed(failTimeoutTask, FAILED_TO_GET_MD_TIMEOUT)
            if (logger.extLogEnabled()) logger.log("subscribe $payload")
        }

        /**
         * Also clears the controller's listener field. registerCrossMarketing destroys the old
         * listener before assigning a new one, so this call never clears the new listener.
         */
        fun unsubscribe() {
            contractRecord?.unsubscribe(this)
            anchorRecord?.unsubscribe(this)
            crossMarketingContractListener = null
            if (logger.extLogEnabled()) logger.log("unsubscribe $payload")
        }
    }

    // Resets the stored payload and destroys the pending contract listener
    fun reset() {
        crossMarketingPayload = null
        crossMarketingContractListener?.destroy()
    }

    companion object {
        /**
         * Key template for the stored payload; it shares the {SYMBOL} and {EXCHANGE} placeholders
         * with anchor formats.
         */
        const val CROSS_SELL_KEY = "{SYMBOL}@{EXCHANGE}"
        const val SYMBOL = "symbol"
        const val EXCHANGE = "exchange"
        const val SEC_TYPE = "secType"
        const val CONIDEX ="conidEx"
        const val ATTR_FORMAT = "attr_format"
        const val ANCHOR_CONTRACT = "anchor_contract"

        /**
         * Placeholders replaced in AnchorContract.format when building the origin string.
         */
        const val FORMAT_SYMBOL_EXCHANGE = "{SYMBOL@EXCHANGE}"
        const val FORMAT_SYMBOL = "{SYMBOL}"
        const val FORMAT_EXCHANGE = "{EXCHANGE}"
        const val FORMAT_SECTYPE = "{SECTYPE}"
        const val FORMAT_CONIDEX = "{CONIDEX}"

        /**
         * Record columns returned by ContractListener.getFields.
         */
        val DATA_FLAGS = IntFlags(ColumnIds.SYMBOL, ColumnIds.SEC_TYPE, ColumnIds.EXCHANGE, ColumnIds.CONID_EX)
        /**
         * Delay in milliseconds before the fail task saves whatever data has arrived.
         */
        val FAILED_TO_GET_MD_TIMEOUT = 2_000L
    }
}
