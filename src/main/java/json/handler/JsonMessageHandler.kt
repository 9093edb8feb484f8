/*
 * Adapts message-handler events to a MessageCallback. Errors go straight to onFailure, and
 * messages are parsed by ViewInflater into processor.responseClass and passed to onData.
 */
package json.handler

import messages.ApiError
import org.json.JSONObject
import utils.ViewInflater

class JsonMessageHandler(@JvmField val processor: MessageCallback) : MessageHandlerBase() {
    override fun onError(error: String?) {
        processor.onFailure(error)
    }

    /**
     * apiError is ignored. A null json reaches the parser as the string "null" through Kotlin's
     * nullable toString.
     */
    override fun onMessage(json: JSONObject?, apiError: ApiError?) {
        processor.onData(
            ViewInflater.parseJson(
                json.toString(),
                processor.responseClass
            )
        )
    }

    interface MessageCallback {
        val responseClass: Class<*>
        fun onFailure(error: String?)
        fun onData(response: Any)
    }
}
