/*
 * Base class for service calls whose responses go through a handler that accepts empty bodies and
 * parses the body as a JSON object. The parsed object is passed to the result callback as a
 * re-serialized string. Subclasses supply serviceTag, which is read each time a request handler is
 * created.
 */
package service.http

import app.remote.HttpCallbackResult
import app.remote.ResponseHandler
import app.sso.HttpRequestExecutorProvider
import org.json.JSONException
import org.json.JSONObject
import utils.StringCallback

abstract class ServiceCallBase(
    serviceId: String,
    serviceUrl: String,
    headers: Map<String, String>?,
    postBody: String?,
    proxy: ServiceProxy,
    type: HttpRequestExecutorProvider.RequestType
) : ServiceBase(serviceId, serviceUrl, headers, postBody, proxy, type) {

    /**
     * A new handler is built for each request. serviceTag is read at that moment, so a subclass's
     * value must be ready by then.
     */
    override fun createRequest(callback: StringCallback<*>?): ResponseHandler =
        ServiceResponseHandler(callback, this, serviceTag)

    abstract val serviceTag: String

    private class ServiceResponseHandler(
        callback: StringCallback<*>?,
        serviceCall: ServiceCallBase,
        serviceTag: String
    ) : ServiceCallback(serviceTag, callback, serviceCall) {


        override fun allowsEmptyBody(): Boolean {
            return true
        }

        /**
         * The cast throws ClassCastException if the raw result is not an HttpCallbackResult.
         */
        override fun onRawResponse(result: Any?) {
            onResponse(result as HttpCallbackResult)
        }

        override fun onResponse(result: HttpCallbackResult) {
            // The base onResponse runs before the body is parsed.
            super.onResponse(result)
            try {
                // The body must be a JSON object. An array, an empty body or any non-JSON text
                // throws JSONException and ends in onFailure with the body quoted. On success the
                // string is re-serialized, not the raw body.
                val temp = JSONObject(result.body)
                resultCallback.onSuccess(temp.toString())
            } catch (e: JSONException) {
                resultCallback.onFailure("Service response (" + result.body + ") processing error: " + e.message)
            }
        }
    }
}
