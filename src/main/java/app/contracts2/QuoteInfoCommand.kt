/*
 * Handles a quote-info reply. Errors are logged and forwarded to the callback, and onSuccess gets
 * only the reply's "placeholders" object, not the whole reply.
 */
package app.contracts2

import messages.ApiError
import json.handler.MessageHandlerBase
import org.json.JSONObject
import utils.PrefixedLogger

class QuoteInfoCommand(val processor: QuoteInfoCallback) :
    MessageHandlerBase() {
    val logger = PrefixedLogger("QuoteInfoDataCommand")
    interface QuoteInfoCallback {
        fun onSuccess(response: JSONObject)
        fun onError(error: String?)
    }
    override
    fun handleError(message: String?) {
        logger.err(message)
        processor.onError(message)
    }

    override
    fun handleResponse(response: JSONObject?, error: ApiError?) {
        // A null response produces no callback.
        response?.let {
            it.getJSONObject("placeholders")?.let { placeholders ->
                processor.onSuccess(placeholders)
            }
        }
    }
}
