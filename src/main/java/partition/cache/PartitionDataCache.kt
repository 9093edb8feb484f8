/*
 * Fetches partition model JSON through requestWithSso and keeps parsed results in a process-wide
 * map, answering from the map while an entry is still fresh. requestPartitionData first asks
 * getFreshData, and on a miss it sends a PartitionDataRequest. The PartitionDataCallback for that
 * request parses the body, stores a CacheEntry stamped with the current time and then notifies the
 * caller. Any entry stamped before the latest daily REFRESH_HOUR:00 from getRefreshThreshold
 * counts as stale: getFreshData and evictExpired drop it, while getPartitionData still returns it.
 */
package partition.cache

import android.content.Context
import app.remote.HttpCallbackResult
import app.remote.ResponseHandler
import app.sso.HttpRequestExecutorProvider
import pb.LinkTypes
import control.ControlManager
import java.util.Calendar
import java.util.Date
import org.json.JSONException
import org.json.JSONObject
import service.http.ServiceBase
import service.http.ServiceCallback
import service.http.StringServiceCallback
import ssoserver.RestWebAppSsoParamsMgr
import strings.StringUtils
import utils.Logger
import utils.StringCallback

object PartitionDataCache {
    const val BASE_URL = "https://dam.ibkr.com/"
    const val MODEL_PATH = "tws.proxy/impact/model/"
    /**
     * Hour on the 24-hour clock, because getRefreshThreshold sets it as HOUR_OF_DAY.
     */
    const val REFRESH_HOUR = 23

    /**
     * The response callback fills this map and the lookups read it; keys are the id parsed from
     * the response body, not the partitionId that was requested.
     */
    @JvmStatic
    val cache = HashMap<String, CacheEntry>()

    fun requestPartitionData(context: Context, partitionId: String, callback: StringCallback<*>) {
        // A fresh hit answers the caller synchronously and sends no request.
        val existingData = getFreshData(partitionId)
        if (existingData != null) {
            callback.onResult(existingData)
            return
        }

        val linkInfo = ControlManager.instance().getLink(LinkTypes.IMPACT_MODEL)
        // The configured link is used only when it exists and its url is non-empty; otherwise
        // the web-app server of the setting, else BASE_URL.
        val base = if (linkInfo != null && StringUtils.isNotEmpty(linkInfo.url())) linkInfo.url()
                else System.getProperty(RestWebAppSsoParamsMgr.BASE_URL_PROPERTY)?.let { "$it/" } ?: BASE_URL
        // MODEL_PATH and the id are appended directly, so the base needs a trailing slash: one is
        // added to the system property, but the configured link url is used as it is.
        val req = PartitionDataRequest(base + MODEL_PATH + partitionId, callback)
        Logger.info("Requesting IAPartitionData for $partitionId", true)
        RestWebAppSsoParamsMgr.requestWithSso(context, RestWebAppSsoParamsMgr.SSOTypeForWebApps.REUTERS2, req)
    }

    fun getPartitionData(partitionId: String): PartitionData? {
        return cache[partitionId]?.data
    }

    /**
     * Treats a stale entry as missing and removes it from the map as a side effect.
     */
    fun getFreshData(id: String): PartitionData? {
        val entry = cache[id]
        if (entry != null && entry.isExpired(getRefreshThreshold())) {
            cache.remove(id)
            return null
        }
        return entry?.data
    }

    fun evictExpired() {
        val threshold = getRefreshThreshold()
        // An entry stamped exactly at the threshold stays, because isExpired uses a strict before.
        cache.entries.removeAll { it.value.isExpired(threshold) }
    }

    /*
        Returns the most recent REFRESH_HOUR:00 that is not after "now".
        Entries created before this moment are stale.
     */
    fun getRefreshThreshold(): Date {
        val now = Calendar.getInstance()
        val refresh = Calendar.getInstance()
        refresh.set(Calendar.HOUR_OF_DAY, REFRESH_HOUR)
        refresh.set(Calendar.MINUTE, 0)
        refresh.set(Calendar.SECOND, 0)
        refresh.set(Calendar.MILLISECOND, 0)
        // With REFRESH_HOUR 23, at 10:00 the candidate 23:00 today is ahead, so it moves back to
        // 23:00 yesterday; at 23:30 it stays at 23:00 today. An entry stored at 22:00 goes stale
        // at 23:00 that day, and one stored at 23:10 goes stale at 23:00 the next day.
        if (refresh.after(now)) {
            refresh.add(Calendar.DATE, -1)
        }
        return refresh.time
    }

    class CacheEntry(private val creationDate: Date, val data: PartitionData) {
        fun isExpired(invalidationDate: Date): Boolean {
            return creationDate.before(invalidationDate)
        }
    }

    class PartitionDataRequest(url: String, callback: StringCallback<*>) :
            ServiceBase("IAPartitionDataRequest", url, null, null, StringServiceCallback(
                    callback), HttpRequestExecutorProvider.RequestType.IA_PARTITION) {

        override fun createRequest(callbackOfTheWholeRequest: StringCallback<*>?): ResponseHandler {
            return PartitionDataCallback(callbackOfTheWholeRequest, this)
        }
    }

    /**
     * Built from a string alone, every field is read from the parsed JSON; malformed text throws
     * JSONException, while a missing key does not throw because optString is used.
     */
    class PartitionData(
            jsonString: String,
            val json: JSONObject = JSONObject(jsonString),
            val id: String = json.optString("id"),
            val name: String = json.optString("name"),
            private val description: String = json.optString("description"),
            val iconURL: String = json.optString("icon"),
            private val url: String = json.optString("url"),
            val managerName: String = json.optString("managerName"),
            val fee: String = json.optString("fee"),
            val riskScore: String = json.optString("riskScore"),
            val positionCount: String = json.optString("position_count"),
            val lastRebalance: String = json.optString("rebalance")
    ) {
        companion object {
            @JvmStatic
            fun parse(jsonString: String): PartitionData {
                return PartitionData(jsonString)
            }
        }
    }

    private class PartitionDataCallback(callback: StringCallback<*>?, request: PartitionDataRequest) :
            ServiceCallback("IAPartitionDataSSOCallback", callback, request) {
        override fun shouldCache(): Boolean {
            return true
        }

        override fun onRawResponse(response: Any?) {
            onResponse(response as HttpCallbackResult)
        }

        override fun onResponse(result: HttpCallbackResult) {
            super.onResponse(result)

            try {
                val data = PartitionData.parse(result.body)
                // Stored before the caller is notified, so a lookup made inside onResult already
                // finds this entry fresh.
                cache.put(data.id, CacheEntry(Date(), data))
                callback.onResult(data)
                Logger.debug("Received JSON: ${result.body}")
            } catch (ex: JSONException) {
                callback.onError("Service response (${result.body}) processing error: ${ex.message}")
            }
        }
    }
}
