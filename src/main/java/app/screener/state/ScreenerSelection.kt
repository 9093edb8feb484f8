package app.screener.state

import app.screener.criteria.FilterStateList

/**
 * Plain holder. target may be null, so readers must handle a missing filter state list.
 */
class ScreenerSelection(
    val selector: String,
    val locations: List<Any>,
    val implicitFilters: List<Any>,
    val target: FilterStateList?,
    val isEnabled: Boolean
)
