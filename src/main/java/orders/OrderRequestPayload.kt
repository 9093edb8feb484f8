package orders

import org.json.JSONObject
import strings.StringUtils

/* Combines the order conditions and the cost report into one JSON string. */
data class OrderRequestPayload (
        var orderConditions: String?,
        var costReport: JSONObject?,
) {
    companion object {
        const val KEY_CONDITION_LIST = "condition_list"
        const val KEY_DISCLOSURES = "eu_cost_report"
    }

    constructor() : this(null, null)

    /**
     * Null when there are neither conditions nor a cost report. A non-empty orderConditions must be
     * JSON object text, or JSONObject(it) throws.
     */
    fun toJsonString(): String? =
            if (StringUtils.isEmpty(orderConditions) && costReport == null) null else JSONObject().apply {
                orderConditions?.takeUnless { StringUtils.isEmpty(it) }?.let { put(KEY_CONDITION_LIST, JSONObject(it)) }
                costReport?.let { put(KEY_DISCLOSURES, it) }
            }.toString()
}
