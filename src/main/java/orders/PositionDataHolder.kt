package orders

import zenralio.shared.control.AEventSide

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
}
