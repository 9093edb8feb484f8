package zenralio.activity.trades.unlimited

/**
 * The trades of the unlimited trades list that belong together (the executions of one order);
 * a group sorts by its first trade.
 */
class TradeGroup(private val trades: List<IUnlimitedTradeItem>) {

    fun getTrades(): List<IUnlimitedTradeItem> = trades
}
