/*
 * Turns a contract search reply into a list of contract entries and hands it, or a failure
 * message, to a ProcessorListener. Each JSON object in the contracts array becomes one
 * ContractRecord.ContractInfo, and entries that are not objects are skipped.
 */
package zenralio.impact.search

import json.handler.MessageHandlerBase
import messages.ApiError
import org.json.JSONArray
import org.json.JSONObject

internal class ContractsResponseHandler(private val processor: ProcessorListener) : MessageHandlerBase() {
    private val KEY_CONTRACTS = "contracts"

    override fun onFailure(error: String?) {
        processor.onError(error)
    }

    /**
     * The error argument is not read. A null response or a missing contracts array still reaches
     * the listener, as an empty list.
     */
    override fun onResponse(response: JSONObject?, error: ApiError?) {
        val instruments: ArrayList<ContractRecord.ContractInfo> = ArrayList<ContractRecord.ContractInfo>()
        val contractArray: JSONArray? = response?.optJSONArray(KEY_CONTRACTS)
        if (contractArray != null) {
            val count: Int = contractArray.length()
            for (i in 0 until count) {
                val obj: JSONObject?  = contractArray.optJSONObject(i)
                if (obj != null) {
                    instruments.add(ContractRecord.ContractInfo(obj))
                }
            }
        }
        processor.onInstrumentsReceived(instruments)
    }

    internal interface ProcessorListener {
        fun onInstrumentsReceived(instruments: ArrayList<ContractRecord.ContractInfo>)
        fun onError(error: String?)
    }

}
