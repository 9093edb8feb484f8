package orders

import app.brarovia.FieldTags
import messages.ApiError
import org.json.JSONObject

/**
 * Values of one account that the order ticket shows (buying power, available funds...), by the
 * names the listeners asked for.
 */
class AccountRelatedData(val accountId: String?, val values: Map<String, String>?) {

    override fun toString(): String = "AccountRelatedData[$accountId, $values]"

    /** Whether the account can show the largest order it could place ("MaxPreviewSupported"), or null if not told. */
    fun getMaxPreviewSupported(): Boolean? = values?.get("MaxPreviewSupported")?.let { it == "1" || it.equals("true", true) }

    /** The largest order the account could place ("MaxPreview"), or null. */
    fun getMaxPreview(): String? = values?.get("MaxPreview")

    /** Whether the values came with a currency rate ("FxRateReceived"), or null if not told. */
    fun getFxRateReceived(): Boolean? = values?.get("FxRateReceived")?.let { it == "1" || it.equals("true", true) }

    /** The compliance note on the funds held for the account ("FundsHoldInfo"), or null. */
    fun getFundsHoldInfo(): account.ComplianceAnnotationInfo? = values?.get("FundsHoldInfo")?.takeIf { it.isNotEmpty() }?.split(";", limit = 3)?.let {
        account.ComplianceAnnotationInfo(it[0], it.getOrNull(1), it.getOrNull(2))
    }

    companion object {
        /** The data of a reply: the account (ACCOUNT_OR_ALLOC_ID) and the values (a JSON object in DATA). */
        @JvmStatic
        fun fromReply(reply: ApiError): AccountRelatedData {
            val values = LinkedHashMap<String, String>()
            val data = reply.getPayload()
            if (data != null && data.trim().startsWith("{")) {
                val json = JSONObject(data)
                for (key in json.keys()) {
                    values[key] = json.optString(key)
                }
            }
            return AccountRelatedData(reply.getValue(FieldTags.ACCOUNT_OR_ALLOC_ID.getId()), values)
        }

        /** An update on top of the last data: the update's values win, the others are kept. */
        @JvmStatic
        fun merge(last: AccountRelatedData?, update: AccountRelatedData): AccountRelatedData {
            if (last == null) return update
            val values = LinkedHashMap<String, String>()
            last.values?.let { values.putAll(it) }
            update.values?.let { values.putAll(it) }
            return AccountRelatedData(update.accountId ?: last.accountId, values)
        }
    }
}
