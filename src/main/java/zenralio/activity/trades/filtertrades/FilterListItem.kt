package zenralio.activity.trades.filtertrades

/**
 * A row of the trades filter sheet: a section of one filter type, an extra action, or a grouping
 * switch of the trades list.
 */
sealed class FilterListItem {

    /** The heading of the values of one filter type. */
    data class FilterTypeItem(val type: FilterTradesViewModel.TradeFilterType) : FilterListItem()

    /** An extra action of the sheet (e.g. open the activity statements); a click runs it. */
    class FilterOptionItem(val iconResId: Int, val title: String, val action: () -> Unit) : FilterListItem()

    /** A grouping switch of the trades list, on or off. */
    data class FilterGroupItem(val id: String, val title: String, var checked: Boolean) : FilterListItem()
}
