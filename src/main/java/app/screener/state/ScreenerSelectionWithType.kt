package app.screener.state

import app.screener.criteria.FilterStateList

import zenralio.activity.screenersv2.criteria.ScreenerCriteriaScreenType

/**
 * Same fields as ScreenerSelection, plus the criteria screen type to open.
 */
class ScreenerSelectionWithType(
    val selector: String,
    val locations: List<Any>,
    val implicitFilters: List<Any>,
    val target: FilterStateList?,
    val isEnabled: Boolean,
    val screenerCriteriaScreenType: ScreenerCriteriaScreenType
)
