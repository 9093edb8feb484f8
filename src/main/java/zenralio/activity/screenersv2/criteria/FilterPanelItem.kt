/*
 * Holds one filter's chosen bounds for the criteria list and converts between string-keyed filter
 * values and float bounds. The factory parses the lower value under the definition's code and, for
 * RANGE filters only, the upper value under upperCode, filling a missing side with an infinity.
 * toFilterValues formats the finite bounds back under the same keys through
 * CriteriaSelectorViewModel, so create and toFilterValues mirror each other. When isError is set,
 * the two allow flags decide which sides are still emitted.
 */
package zenralio.activity.screenersv2.criteria

import app.pricechart.ChartHistory
import selvetro.Filter
import java.util.UUID

/**
 * Data model for filter panel item in screener criteria list.
 */
data class FilterPanelItem(
    @get:JvmName("id") val id: String,
    val filterId: String,
    val filterDefinition: Filter.FilterDefinition,
    val histogramSnapshot: ChartHistory?,
    val histogramSnapshotUpToDate: Boolean,
    val value: FilterPanelValue?,
    val allowShowingFromValueInErrorState: Boolean,
    val allowShowingToValueInErrorState: Boolean,
    val isError: Boolean,
    val histogramSnapshotId: String
) : IScreenerCriteriaItem {

    override fun getId(): String = id
    data class FilterPanelValue(val lowerBound: Float, val upperBound: Float)

    override fun getItemType(): IScreenerCriteriaItem.ItemType
        = IScreenerCriteriaItem.ItemType.FILTER_PANEL

    /**
     * Returns an empty map when hasValue is false; otherwise each side is emitted only if finite
     * and allowed, e.g. value (10, +inf) on a RANGE filter yields just the lower code's entry.
     */
    fun toFilterValues() : Map<String, String> {
        if (!hasValue()) {
            return emptyMap()
        }

        val filterValues = mutableMapOf<String, String>()
        if (value != null) {
            if ((!isError || allowShowingFromValueInErrorState) && !value.lowerBound.isInfinite()) {
                filterValues[filterDefinition.code()] =
                    CriteriaSelectorViewModel.formatValue(filterDefinition, value.lowerBound)
            }

            // Same as !isError || allowShowingToValueInErrorState, matching the lower-bound test
            // above.
            val showToValueInErrorState = !(isError && !allowShowingToValueInErrorState)
            // The upper bound is written only for RANGE filters with a non-null upperCode; for
            // other types upperBound is ignored.
            if (filterDefinition.type() == Filter.Type.RANGE && showToValueInErrorState && !value.upperBound.isInfinite()) {
                filterDefinition.upperCode()?.let {
                    filterValues[it] =
                        CriteriaSelectorViewModel.formatValue(filterDefinition, value.upperBound)
                }
            }
        }

        return filterValues
    }

    /**
     * A null value means nothing is set; in error state the item still counts as valued if some
     * side may be shown, the upper side counting only for RANGE filters.
     */
    fun hasValue(): Boolean {
        if (value == null) {
            return false
        }

        if (!isError) {
            return true
        }

        return allowShowingFromValueInErrorState ||
               (filterDefinition.type() == Filter.Type.RANGE && allowShowingToValueInErrorState)
    }

    companion object FilterPanelItemFactory {
        fun create(filterValues: Map<String, String?>?, filterDefinition: Filter.FilterDefinition) : FilterPanelItem {
            // A null map gives null for both bounds and so a null value.
            val lowerBound = filterValues?.let {
                CriteriaSelectorViewModel.parseScaledValue(filterDefinition, it[filterDefinition.code()])
            }
            val upperBound = filterValues?.let {
                if (filterDefinition.type() == Filter.Type.RANGE) {
                    filterDefinition.upperCode()?.let { code ->
                        CriteriaSelectorViewModel.parseScaledValue(filterDefinition, it[code])
                    }
                } else {
                    null
                }
            }

            // Each call draws fresh random ids for the item and its histogram snapshot, so two
            // items built from identical values are not equal as data classes.
            return FilterPanelItem(
                id = UUID.randomUUID().toString(),
                filterId = filterDefinition.filterId(),
                filterDefinition = filterDefinition,
                histogramSnapshot = null,
                histogramSnapshotUpToDate = false,
                value = if (lowerBound != null || upperBound != null) {
                    // Missing sides become infinities, which toFilterValues skips, e.g. only an
                    // upper value of 50 parsed gives (-inf, 50).
                    FilterPanelValue(lowerBound ?: Float.NEGATIVE_INFINITY, upperBound ?: Float.POSITIVE_INFINITY)
                } else {
                    null
                },
                allowShowingFromValueInErrorState = lowerBound != null || upperBound != null,
                allowShowingToValueInErrorState = lowerBound != null || upperBound != null,
                isError = false,
                histogramSnapshotId = UUID.randomUUID().toString()
            )
        }
    }
}
