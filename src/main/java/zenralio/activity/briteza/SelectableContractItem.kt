/*
 * Immutable row for one contract that reports the selectable-contract item type; the view model
 * changes selection by copying it.
 */
package zenralio.activity.briteza

data class SelectableContractItem(
    @get:JvmName("id") val id: String, // conid + ex
    val isSelected: Boolean,
    val symbol: String?, // Stock symbol
    val exchange: String?, // Exchange symbol
    val companyName: String?
) : IBriteZaItem {

    override fun getId(): String = id

    override fun getItemType(): IBriteZaItem.ItemType {
        return IBriteZaItem.ItemType.SELECTABLE_CONTRACT
    }
}
