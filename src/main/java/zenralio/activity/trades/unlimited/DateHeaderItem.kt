/*
 * Date section row in the trades list that holds the display date, a PnL sum and the currency used
 * to format it. It always reports DATE_HEADER as its item type. Equality and hashing cover all
 * four values.
 */
package zenralio.activity.trades.unlimited

class DateHeaderItem(
    @get:JvmName("id") val id: String,
    val dateString: String,
    val pnlSum: Double,
    val baseCurrency: String
) : IUnlimitedTradeItem {
    @get:JvmName("itemType") val itemType: IUnlimitedTradeItem.ItemType = IUnlimitedTradeItem.ItemType.DATE_HEADER

    override fun getId(): String = id

    override fun getItemType(): IUnlimitedTradeItem.ItemType = itemType

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DateHeaderItem) return false
        if (id != other.id) return false
        if (dateString != other.dateString) return false
        // Double.compareTo treats NaN as equal to NaN and 0.0 as different from -0.0, which keeps
        // equals consistent with the Double hashCode used below.
        if (pnlSum.compareTo(other.pnlSum) != 0) return false
        if (baseCurrency != other.baseCurrency) return false
        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + dateString.hashCode()
        result = 31 * result + pnlSum.hashCode()
        result = 31 * result + baseCurrency.hashCode()
        return result
    }

    override fun toString(): String {
        return "DateHeaderItem(id=$id, dateString=$dateString, pnlSum=$pnlSum, baseCurrency=$baseCurrency)"
    }
}
