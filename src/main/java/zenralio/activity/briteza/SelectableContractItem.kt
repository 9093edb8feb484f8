package zenralio.activity.briteza

/**
 * Immutable. Selection and data changes replace the instance inside its holder through copy.
 */
data class SelectableContractItem(
    override val id: String, // conid + ex
    val isSelected: Boolean,
    val symbol: String?, // Stock symbol
    val exchange: String?, // Exchange symbol
    val companyName: String?
) : IBriteZaItem {

    override fun getItemType(): IBriteZaItem.ItemType {
        return IBriteZaItem.ItemType.SELECTABLE_CONTRACT
    }
}
