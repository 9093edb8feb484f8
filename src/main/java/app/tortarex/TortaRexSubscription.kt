/*
 * Runs a web-app-backed subscription. startSubscription replaces any earlier web app loader,
 * clears state and sends a command built from the command id, arguments and type. The request
 * payload and the web app URL carry stockType and symbol only when both are non-empty. While a
 * fragment is bound, the record for recordId is subscribed so its updates reach the bound
 * activity; unbinding removes that listener and any option chain listener. Incoming payloads whose
 * action is "prompt" go to handlePrompt, while any other payload is returned as its JSON text.
 */
package app.tortarex

import zenralio.activity.base.BaseActivityCallbacks
import zenralio.activity.melneno.CexRequest
import zenralio.activity.melneno.WebDrivenHost
import zenralio.activity.melneno.WebDrivenSubscription
import zenralio.activity.melneno.restapiwebapp.RestWebAppLoader
import zenralio.activity.melneno.restapiwebapp.RestWebAppUrlLogic
import zenralio.impact.options.wizard.TortaRexWebAppActivity
import zenralio.shared.activity.base.BaseSubscription
import zenralio.shared.web.WebAppParams
import control.AppConfig
import control.Record
import control.RecordFieldSource
import q7.ExitStrategyController
import marketdata.ColumnIds
import marketdata.IntFlags
import ssoserver.RestWebAppSsoParamsMgr
import strings.StringUtils
import utils.Logger
import utils.UrlParamUtil
import melneno.RestWebAppName
import melneno.WebDrivenCommand
import melneno.WebDrivenRequest
import org.json.JSONException
import org.json.JSONObject

class TortaRexSubscription(key: BaseSubscription.SubscriptionKey) : WebDrivenSubscription(key) {

    private var webAppUrlLogic: RestWebAppUrlLogic? = null
    private var webDrivenCommand: WebDrivenCommand? = null
    var recordId: String? = null
    var stockType: String? = null
    var symbol: String? = null
    private var record: Record? = null
    /**
     * Built with flags for the last price, change and market data status columns. Each callback
     * forwards the record to updateActivityFromRecord.
     */
    private val recordListener: RecordFieldSource = ExitStrategyController({ record1 ->
        updateActivityFromRecord(
            record1,
        )
    }, IntFlags(ColumnIds.LAST_PRICE, ColumnIds.CHANGE, ColumnIds.MARKET_DATA_STATUS))
    private var optionChainListener: RecordFieldSource? = null

    /**
     * Called from bindFragment. The stored record is the one that unbindFragment and the option
     * chain listener later use.
     */
    private fun registerRecord(id: String) {
        record = AppConfig.instance().getRecord(id)
        record?.subscribe(recordListener)
    }

    private fun updateActivityFromRecord(rec: Record) {
        // Updates are dropped while no activity is bound. A bound activity must be an
        // TortaRexWebAppActivity or the cast throws.
        activity()?.also {
            (it as TortaRexWebAppActivity).updateFromRecordUi(rec)
        }
    }

    override fun commandType(): WebDrivenCommand.Type = WebDrivenCommand.Type.OPTION_WIZARD

    @Throws(JSONException::class)
    override fun preprocessMessage(rawMessage: JSONObject, s: String?): String? = super.preprocessMessage(
        rawMessage,
        s,
    )

    /**
     * Passes the nested "data" object to handlePrompt and logs JSON errors. It always returns
     * null, so a prompt message never yields a string result.
     */
    private fun handleDataPayload(jsonObject: JSONObject): String? {
        try {
            handlePrompt(
                jsonObject.getJSONObject("data"),
            )
        } catch (je: JSONException) {
            logger().log(
                je.message,
                true,
            )
        }
        return null
    }

    /**
     * The message must contain a "P" object with an "action" string. If either is missing, the
     * JSONException is logged and null is returned.
     */
    override fun processMessage(jsonObject: JSONObject): String? {
        try {
            val payload: JSONObject = jsonObject.getJSONObject("P")
            return if (StringUtils.areEqual(
                    payload.getString("action"),
                    "prompt",
                )
            ) handleDataPayload(
                payload,
            ) else payload.toString()
        } catch (je: JSONException) {
            Logger.error(je.message, true)
        }
        return null
    }

    override fun survivalLevel(): BaseSubscription.SurvivalLevel =
        BaseSubscription.SurvivalLevel.UNSUBSCRIBE_ON_DISCONNECT

    override fun pageUrl(): String? = null

    /**
     * The ready flag is reset before anything else. The old loader is destroyed before the new one
     * starts, so only one loader is held at a time. The sent command is kept in webDrivenCommand.
     */
    override fun startSubscription() {
        ready.set(false)
        webAppUrlLogic?.destroy()
        TortaRexRestWebApp(
            this,
        ).also {
            it.start()
            webAppUrlLogic = it
        }
        clearState()
        WebDrivenCommand(
            commandId(),
            commandArgs(),
            commandType().type(),
        ).also {
            AppConfig.instance().sendCommand(
                it,
            )
            webDrivenCommand = it
        }
    }

    override fun unbindFragment(fragment: BaseActivityCallbacks) {
        super.unbindFragment(fragment)
        record?.unsubscribe(recordListener)
        // Clearing the field lets a later status 300 create a fresh listener instead of reusing
        // one that is already detached.
        if (optionChainListener != null) {
            record?.unsubscribe(optionChainListener!!)
            optionChainListener = null
        }
    }

    override fun createRequest(): WebDrivenRequest {
        val call = object : CexRequest(
            requestName(),
            null,
            recordId,
        ) {
            @Throws(JSONException::class)
            override fun fillPayload(payload: JSONObject) {
                super.fillPayload(
                    payload,
                )
                // The "OW" object is added only when both values are non-empty. For example,
                // stockType "STK" and symbol "ABC" give "OW":{"STY":"STK","SMB":"ABC"}, while an
                // empty symbol leaves "OW" out.
                if (StringUtils.isNotEmpty(stockType) && StringUtils.isNotEmpty(symbol))
                    payload
                        .put(
                            "OW",
                            JSONObject()
                                .put("STY", stockType)
                                .put("SMB", symbol),
                        )
            }
        }
        return call
    }

    override fun bindFragment(fragment: BaseActivityCallbacks) {
        super.bindFragment(fragment)
        // Without a recordId no record is subscribed, so the activity receives no record updates.
        recordId?.also {
            registerRecord(it)
        }

    }

    inner class TortaRexRestWebApp(webappSubscription: WebDrivenHost) : RestWebAppLoader(
        webappSubscription,
        RestWebAppName.OPTION_WIZARD,
    ) {
        @Throws(RestWebAppUrlLogic.URLComposeException::class)
        override fun composeURL(holder: RestWebAppSsoParamsMgr.SsoParamsHolder): StringBuilder {
            val builder: StringBuilder = super.composeURL(
                holder,
            )
            // This uses the same both-non-empty rule as fillPayload, so the URL and the request
            // carry the same instrument.
            if (StringUtils.isNotEmpty(stockType) && StringUtils.isNotEmpty(symbol)) {
                UrlParamUtil.appendParam(
                    builder,
                    "legSecType",
                    stockType,
                )
                UrlParamUtil.appendParam(
                    builder,
                    "symbol",
                    symbol,
                )
            }
            return builder
        }

        override fun prepareInitData(initData: WebAppParams): WebAppParams {
            val wap: WebAppParams = super.prepareInitData(
                initData,
            )
            // Make sure the base URL carries the "#/" route marker
            val baseUrl = wap.baseUrl!!
            if (!baseUrl.contains("#/")) wap.baseUrl = "$baseUrl#/"
            return wap
        }

        override fun onWebAppStatus(webAppIndex: Int, s: String?) {
            super.onWebAppStatus(
                webAppIndex,
                s,
            )
            // On status index 300, a listener is created using the bound activity's option chain
            // flags and subscribed to the current record. activity() must be non-null at this
            // point or the !! throws. If no record is held, the listener is stored but not
            // subscribed.
            if (webAppIndex == 300) {
                optionChainListener = ExitStrategyController(
                    { record ->
                        activity()?.also {
                            (it as TortaRexWebAppActivity).openOptionChainActivityDueToMissingLink(
                                record,
                            )
                        }
                    },
                    (activity()!! as TortaRexWebAppActivity).optionChainFlags(),
                )
                record?.subscribe(optionChainListener!!)
            }
        }
    }

    companion object
}
