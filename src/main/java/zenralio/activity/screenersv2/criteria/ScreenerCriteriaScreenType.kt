/*
 * Chooses the criteria screen variant and its title: details with no sort fields give STANDARD,
 * any sort fields give MULTI_SORT; titles are resolved once when the enum loads.
 */
package zenralio.activity.screenersv2.criteria

import zenralio.app.R
import app.resources.AndroidResources
import qc.ScreenerDetails

enum class ScreenerCriteriaScreenType(val title: String) {
    STANDARD(AndroidResources.getString(R.string.STANDARD_SCREENER)),
    MULTI_SORT(AndroidResources.getString(R.string.MULTI_SORT_SCREENER));

    companion object {
        fun fromDetails(detailsResponse: ScreenerDetails) : ScreenerCriteriaScreenType {
            return if (detailsResponse.sortFields().isEmpty()) STANDARD else MULTI_SORT
        }
    }
}
