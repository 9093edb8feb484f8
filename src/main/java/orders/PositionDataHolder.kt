package orders

import zenralio.shared.control.AEventSide
import app.brarovia.FieldTags
import messages.ApiError

data class PositionDataHolder (
    var position: String?,
    var marketValue: String?,
    var account: String?,
    var averagePrice: String?,
    var eventSide: AEventSide?
) {
    /**
     * Starts with empty strings rather than null, unlike clear().
     */
    constructor() : this("", "", "", "")

    constructor(position: String?, marketValue: String, averagePrice: String?, account: String?) : this(position, marketValue, account, averagePrice, null)

    fun clear() {
        position = null
        marketValue = null
        account = null
        averagePrice = null
        eventSide = null
    }

    /**
     * Copies only the non-null fields of src, so nulls never overwrite current values; a null src
     * changes nothing.
     */
    fun mergeFrom(src: PositionDataHolder?) {
        if (src != null) {
            position = src.position ?: position
            account = src.account ?: account
            marketValue = src.marketValue ?: marketValue
            averagePrice = src.averagePrice ?: averagePrice
            eventSide = src.eventSide ?: eventSide
        }
    }

    /** The account the position is in. */
    fun getAccountId(): String? = account

    /** The position's size as the ticket shows it (a tap fills the order quantity with it). */
    fun getAmount(): String? = position

    /** The side (yes/no) of an event contract position, or null. */
    fun getSide(): AEventSide? = eventSide

    /** Takes the known values of a newer position (see mergeFrom). */
    fun update(src: PositionDataHolder?) = mergeFrom(src)

    companion object {
        /** The position of a positions reply: POSITION, the value and average price (DATA JSON) and the account. */
        @JvmStatic
        fun fromReply(reply: ApiError): PositionDataHolder {
            val data = reply.getPayload()
            val json = if (data != null && data.trim().startsWith("{")) org.json.JSONObject(data) else null
            return PositionDataHolder(
                reply.getValue(FieldTags.POSITION.getId()),
                json?.optString("marketValue", null),
                reply.getValue(FieldTags.ACCOUNT_OR_ALLOC_ID.getId()),
                json?.optString("averagePrice", null),
                null
            )
        }
    }
}
