/*
 * Like ScreenerSelection, but adds whether the user has filtered and which criteria screen type to
 * open. It is carried as openCriteriaScreenEvent.
 */
package app.screener.state

import app.screener.criteria.FilterStateList

import zenralio.activity.screenersv2.criteria.ScreenerCriteriaScreenType

class ScreenerSelectionWithType(
    val selector: String,
    val locations: List<String>,
    val implicitFilters: List<zenralio.activity.screenersv2.list.subscriptionlogic.Filter>,
    val target: FilterStateList?,
    val hasUserFiltered: Boolean,
    val criteriaScreenType: ScreenerCriteriaScreenType
)
