/*
 * Carries the industry selector's rows and whether its reset button shows.
 */
package screener.industry

data class ScreenerIndustrySelectorViewState(
    val showResetButton: Boolean,
    val list: List<zenralio.activity.screenersv2.industry.IScreenerIndustryItem>
)
