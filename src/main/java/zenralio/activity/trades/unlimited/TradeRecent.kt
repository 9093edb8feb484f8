package zenralio.activity.trades.unlimited

import ws.services.AggTradeDataService

/**
 * One execution of the unlimited trades list, with the record the server sent for it.
 */
class TradeRecent(val record: AggTradeDataService.TradeRecord) :
    BaseLogic(record.execId() ?: "", record.symbol(), record.side(), record.timeText()) {

    fun json(): String = record.json()

    fun codeDesc(): String = record.codeDesc()

    override fun equals(other: Any?): Boolean =
        other is TradeRecent && other.id == id && other.record.json() == record.json()

    override fun hashCode(): Int = id.hashCode()
}
