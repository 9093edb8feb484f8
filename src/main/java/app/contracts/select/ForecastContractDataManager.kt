/*
 * Builds a forecast contract from a JSON reply and hands it to a StringCallback. The reply comes
 * from the remote service or, when a feature flag is on, from a canned reply. fetch picks the
 * source. fetchFromService wraps the caller's callback in ResponseHandler, which parses the
 * service text into ForecastContractData and reports parse failures through onResult.
 */
package app.contracts.select

import android.content.Context
import zenralio.shared.util.BaseUIUtil
import zenralio.shared.web.ImpactRemoteAPI
import app.contracts2.ConidEx
import control.FeatureFlags
import org.json.JSONException
import org.json.JSONObject
import utils.PrefixedLogger
import utils.StringCallback

object ForecastContractDataManager {

    val logger = PrefixedLogger("ForecastTraderRepresentativeContractDataManager")
    /**
     * Parsing happens in the default arguments, so building one from text throws JSONException on
     * malformed input; optString does not throw when "conid_ex" is absent.
     */
    class ForecastContractData(val jsonString: String, val json: JSONObject = JSONObject(jsonString), val conidExString: String = json.optString("conid_ex"), val conidEx: ConidEx = ConidEx(conidExString))
    class ResponseHandler(private val callback: StringCallback<Any>) : StringCallback<Any> {

        override fun onSuccess(response: Any?) {
            handleResponse(response as String?)
        }

        override fun onResult(message: String?) {
            callback.onResult(message)
        }

        // A null response reaches neither callback method. The log line comes after onSuccess, so
        // nothing is logged when parsing throws.
        fun handleResponse(response: String?) {
            response?.let {
                try {
                    val pt = ForecastContractData(it)
                    callback.onSuccess(pt)
                    logger.log("Received response: $it")
                } catch (e: JSONException) {
                    callback.onResult("Service response ($it) processing error: ${e.message}")
                }
            }
        }
    }

    fun fetch(context: Context, id: Int, callback: StringCallback<Any>) {
        // Flags that answer with a canned contract or a canned error after a delay instead of asking the service
        if (FeatureFlags.MOCK_FORECAST_CONTRACT.isEnabled(true)) {
            val forecastContractData = "{\"conid_ex\"=\"762089343@FORECASTX\"}"
            Thread {
                BaseUIUtil.sleepQuietly(1000)
                callback.onSuccess(ForecastContractData(forecastContractData))
            }.start()
        } else if (FeatureFlags.MOCK_FORECAST_CONTRACT_ERROR.isEnabled(true)) {
            Thread {
                BaseUIUtil.sleepQuietly(1000)
                callback.onResult("error")
            }.start()
        } else {
            fetchFromService(context, id, callback)
        }
    }

    fun fetchFromService(context: Context, id: Int, callback: StringCallback<Any>) {
        ImpactRemoteAPI.fetchForecastRepresentative(context, id, ResponseHandler(callback))
    }
}
