/*
 * Carries a selector code, locations and implicit filters for the add-criteria bottom sheet event,
 * plus an optional target and an enabled flag.
 */
package app.screener.state

import app.screener.criteria.FilterStateList

class ScreenerSelection(
    val selector: String,
    val locations: List<String>,
    val implicitFilters: List<zenralio.activity.screenersv2.list.subscriptionlogic.Filter>,
    val target: FilterStateList?,
    val isEnabled: Boolean
)
