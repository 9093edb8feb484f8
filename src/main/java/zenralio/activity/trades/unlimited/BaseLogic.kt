package zenralio.activity.trades.unlimited

/**
 * One trade of the unlimited trades list. The list sorts trades by their symbol (sortKey) or by
 * their execution time (secondarySortKey; the time text is "yyyyMMdd-HH:mm:ss", so text order is
 * time order).
 */
open class BaseLogic(
    private val tradeId: String,
    val symbol: String?,
    val side: String?,
    val time: String?
) : IUnlimitedTradeItem {

    override fun getId(): String = tradeId

    override fun getItemType(): IUnlimitedTradeItem.ItemType = IUnlimitedTradeItem.ItemType.TRADE

    fun sortKey(): String? = symbol

    fun secondarySortKey(): String? = time
}
