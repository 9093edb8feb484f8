package gardenor

import org.json.JSONException
import org.json.JSONObject

import melneno.WebDrivenMessageHandler

/**
 * Handles the messages of a contract's performance web app: the message's performance block
 * ("PRF") gets the contract (conid and exchange) and the quantity the page is about. A message
 * without the block is left as it is.
 */
open class PerfMessageHandler(private val conidExStr: String, private val quantity: Int) : WebDrivenMessageHandler {

    @Throws(JSONException::class)
    override fun handlePayload(json: JSONObject) {
        val prf = json.optJSONObject("PRF") ?: return
        prf.put("CONIDEX", conidExStr)
        prf.put("QTY", quantity)
    }
}
