package app.impact.search

import typeahead.RowItem

/**
 * The header row of the impact type-ahead list (view type 5): the stock column's title and, when
 * the rows offer their watchlist button, the watchlist column's.
 */
class HeaderItem(private val watchVisible: Boolean) : RowItem {
    override fun getViewType(): Int = 5

    override fun getChildCount(): Int = 0

    override fun getChildNodes(): List<Any?> = emptyList()

    fun isWatchVisible(): Boolean = watchVisible
}
