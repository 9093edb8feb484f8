/*
 * Drives a performance details web app for one contract string. Starting the subscription resets
 * readiness and state, then registers a WebDrivenCommand that is kept so unsubscribe can
 * unregister it. Incoming data is reduced to its "P" payload, and the message handler can mark the
 * view as slide-up. Quantity changes are pushed to the web app once it is ready. An exit back
 * action from the web app opens a dialog instead of normal processing.
 */
package gardenor

import android.app.Activity
import android.os.Bundle

import zenralio.activity.melneno.restapiwebapp.RestWebAppLoader
import zenralio.activity.melneno.restapiwebapp.RestWebAppSubscription
import zenralio.activity.melneno.restapiwebapp.RestWebAppUrlLogic
import zenralio.activity.base.BaseActivity
import zenralio.shared.activity.base.BaseSubscription
import zenralio.shared.web.WebAppParams

import org.json.JSONException
import org.json.JSONObject

import webapp.WebAppDialogs

import ssoserver.RestWebAppSsoParamsMgr

import control.Provider

import utils.UrlParamUtil

import melneno.RestWebAppName
import melneno.WebDrivenCommand
import melneno.WebDrivenMessageHandler

class PerformanceSubscription(
        key: BaseSubscription.SubscriptionKey,
        webAppInitData: WebAppParams?,
        val conidExStr: String,
        private val isCanLeave: Boolean
) : RestWebAppSubscription(key, webAppInitData) {


    /**
     * Stays null until startSubscription runs.
     */
    private var command: WebDrivenCommand? = null

    private var quantity = 1

    override fun messageHandler(): WebDrivenMessageHandler {
        // Each call builds a handler using the quantity current at that moment.
        return object : PerfMessageHandler(conidExStr, quantity) {
            @Throws(JSONException::class)
            override fun handlePayload(json: JSONObject) {
                super.handlePayload(json)
                if (isCanLeave) {
                    // Only a payload that has a "PRF" object gets VIEW set to "SLIDEUP"; other
                    // payloads pass through unchanged.
                    json.optJSONObject("PRF")?.put("VIEW", "SLIDEUP")
                }
            }
        }
    }

    fun setQuantity(newQty: Int) {
        // An unchanged value sends nothing; before the web app is ready, the new value is only
        // stored.
        if (newQty != quantity) {
            quantity = newQty
            if (isReady()) {
                sendToWebApp(QuantityMessages.quantityChangeMessage(quantity))
            }
        }
    }

    override fun getCommandType(): WebDrivenCommand.Type = WebDrivenCommand.Type.PERF

    override fun startSubscription() {
        super.startSubscription()
        // Readiness and state are cleared after the base start and before the new command is
        // registered.
        ready.set(false)
        clearState()
        val cmd = WebDrivenCommand(commandId(), commandArgs(), getCommandType().type())
        Provider.foundation().registerCommand(cmd)
        // The command is kept so unsubscribe can unregister the same instance.
        command = cmd
    }

    /**
     * Returns the "P" object as a string. An empty "P" gives null, and so does a missing or
     * malformed "P". With extended logging on, a missing "T" also throws and gives null.
     */
    override fun preProcessReceivedData(incomingData: JSONObject): String? {
        try {
            val payload = incomingData.getJSONObject("P")
            if (logger().extLogEnabled()) {
                val type = incomingData.getString("T")
                logger().log(".preProcessReceivedData type: $type data: $incomingData")
            }
            if (payload.length() > 0) return payload.toString()
        } catch (e: JSONException) {
            logger().err(".preProcessReceivedData JSON processing error: ${e.message}")
        }
        return null
    }

    override fun unsubscribe() {
        // Unregisters before resources are released and the base unsubscribe runs.
        Provider.foundation().unregisterCommand(command)
        stopWebApp()
        super.unsubscribe()
    }

    @Throws(JSONException::class)
    override fun processAction(message: JSONObject): String? {
        // A missing "data" object throws JSONException to the caller.
        val data = message.getJSONObject("data")
        // Only data with both an exit flag and a back action opens the dialog; the data travels as
        // a JSON string in the bundle. If there is no activity, nothing is shown.
        if (data.optBoolean("exit") && WebAppDialogs.isBackAction(data)) {
            val activity = activity()
            if (activity != null) {
                val args = Bundle()
                args.putString("WEB_APP_BACK_ACTION_JSON", data.toString())
                postToActivity { showPerformanceDialog(activity, args) }
            }
        } else {
            super.processAction(message)
        }
        return null
    }

    override fun loggerName(): String = "PerformanceDetailsWebappSubscription"


    public override fun closeWebApp(activity: BaseActivity) {
        // Closing the web app is passed to finishWebApp.
        finishWebApp(activity)
    }

    override fun createUrlLogic(): RestWebAppUrlLogic = PerformanceUrlLogic()

    inner class PerformanceUrlLogic : RestWebAppLoader(
            this@PerformanceSubscription, RestWebAppName.PERFORMANCE_DETAILS
    ) {
        override fun composeUrl(holder: RestWebAppSsoParamsMgr.SsoParamsHolder): StringBuilder {
            val url = super.composeUrl(holder)
            // canLeave is added only when true; otherwise the parameter is left out.
            if (isCanLeave) UrlParamUtil.appendBooleanParam(url, "canLeave", true)
            return url
        }
    }

    companion object {

        @JvmStatic
        fun showPerformanceDialog(activity : Activity, args : Bundle)
        {
            activity.showDialog(196, args)
        }

    }
}
