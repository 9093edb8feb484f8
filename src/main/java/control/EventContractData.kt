/*
 * Holds the descriptive fields of an event contract and refreshes them from market-data
 * annotations. updateFromData reads each field tag from an AnnotationResult. For every tag that
 * carries a value, it first reports the old and new value to the MktDataChangesSet under the
 * matching column and then stores the new value. Tags that are absent leave the stored value as it
 * was. All properties have private setters, so updateFromData is their only writer, and the
 * companion flag enabled hides secondForecast on every instance at once.
 */
package control

import app.contracts2.ConidEx
import app.brarovia.FieldTags
import marketdata.ColumnIds
import messages.AnnotationResult

/**
 * A class to store Event Contract specific data.
 */
class EventContractData {
    /**
     * The side (yes/no) assigned to this contract.
     */
    enum class Side(val codeName: String) {
        YES("Yes") {
            override fun inverse() = NO
        },
        NO("No") {
            override fun inverse() = YES
        };

        /**
         * Every constant overrides this, so calling inverse twice returns the side you started
         * with.
         */
        abstract fun inverse(): Side

        companion object {
            /**
             * Maps a nullable flag to a side: true gives YES, false gives NO, and null stays null
             * rather than falling back to a default.
             */
            @JvmStatic
            fun side(b: Boolean?) = when (b) {
                true -> YES
                false -> NO
                null -> null
            }

            /**
             * Matches codeName exactly and case-sensitively, so "Yes" gives YES, while "yes", any
             * unknown text or null gives null.
             */
            @JvmStatic
            fun side(s: String?) = Side.entries.firstOrNull { it.codeName == s }

            /**
             * Gives the same result as side(Boolean?), under a second name.
             */
            @JvmStatic
            fun fromBoolean(b: Boolean?) = side(b)
        }
    }
    /**
     * The title of the event contract, like "Mar. 2025 Above 2.4% US Consumer Price Index Yearly"
     */
    var title: String? = null
        private set

    /**
     * The description of the event, like
     * "Will the year-over-year change in the US Consumer Price Index exceed 2.4% in March 2025?"
     */
    var description: String? = null
        private set

    /**
     * Side.YES or Side.NO.
     */
    var side: Side? = null
        private set

    var firstForecast: ConidEx? = null
        private set

    /**
     * Hidden (null) while [enabled] is set.
     */
    var secondForecast: ConidEx? = null
        get() {
            // Reads the companion flag on every access, so changing enabled alters what every
            // instance returns without touching the stored value.
            return if (enabled) null else field
        }
        private set

    var allowed: Boolean? = null
        private set

    var group: String? = null
        private set

    var subtitle: String? = null
        private set

    fun updateFromData(data: AnnotationResult, changedDataSet: MktDataChangesSet) {
        // When the flag check returns true, fixed sample values for five of the tags are added to
        // data before any tag is read, so the reads below see them.
        if (FeatureFlags.MOCK_EVENT_CONTRACT_DATA.value(true)) {
            data.add(FieldTags.EVENT_TITLE.withValue("Mar. 2025 Above 2.4% US Consumer Price Index Yearly"))
            data.add(FieldTags.EVENT_DESCRIPTION.withValue("Will the year-over-year change in the US Consumer Price Index exceed 2.4% in March 2025?"))
            data.add(FieldTags.EVENT_SIDE.withValue(true))
            data.add(FieldTags.FIRST_FORECAST.withValue("123@FORECASTX"))
            data.add(FieldTags.SECOND_FORECAST.withValue("124@FORECASTX"))
        }
        FieldTags.EVENT_TITLE
            .stringValue(data)
            ?.let { value ->
                changedDataSet.setChange(
                    FieldTags.EVENT_TITLE.tag(),
                    ColumnIds.EVENT_TITLE,
                    title,
                    value
                )
                // The old value goes to setChange before this assignment; swapping the two steps
                // would report the new value as both old and new.
                title = value
            }
        FieldTags.EVENT_DESCRIPTION
            .stringValue(data)
            ?.let { value ->
                changedDataSet.setChange(
                    FieldTags.EVENT_DESCRIPTION.tag(),
                    ColumnIds.EVENT_DESCRIPTION,
                    description,
                    value
                )
                description = value
            }
        FieldTags.EVENT_SIDE
            .booleanValue(data)
            ?.let { side ->
                changedDataSet.setChange(
                    FieldTags.EVENT_SIDE.tag(),
                    ColumnIds.EVENT_SIDE,
                    this.side,
                    side
                )
                // setChange receives the raw Boolean, while the stored field is mapped through
                // Side.side, so true is stored as YES.
                this.side = Side.side(side)
            }
        FieldTags.FIRST_FORECAST
            .stringValue(data)
            ?.let { value ->
                changedDataSet.setChange(
                    FieldTags.FIRST_FORECAST.tag(),
                    ColumnIds.FIRST_FORECAST,
                    firstForecast,
                    value
                )
                // Each update wraps the text in a new ConidEx instead of changing the existing
                // one.
                firstForecast = ConidEx(value)
            }
        FieldTags.SECOND_FORECAST
            .stringValue(data)
            ?.let { value ->
                changedDataSet.setChange(
                    FieldTags.SECOND_FORECAST.tag(),
                    ColumnIds.SECOND_FORECAST,
                    secondForecast,
                    value
                )
                // The old value passed to setChange above was read through the getter, so it is
                // null whenever enabled is set, even if a forecast is stored.
                secondForecast = ConidEx(value)
            }
        FieldTags.EVENT_ALLOWED
            .booleanValue(data)
            ?.let { value ->
                changedDataSet.setChange(
                    FieldTags.EVENT_ALLOWED.tag(),
                    ColumnIds.EVENT_ALLOWED,
                    allowed,
                    value
                )
                allowed = value
            }
        FieldTags.EVENT_GROUP
            .stringValue(data)
            ?.let { value ->
                changedDataSet.setChange(
                    FieldTags.EVENT_GROUP.tag(),
                    ColumnIds.EVENT_GROUP,
                    group,
                    value
                )
                group = value
            }
        FieldTags.EVENT_SUBTITLE
            .stringValue(data)
            ?.let { value ->
                changedDataSet.setChange(
                    FieldTags.EVENT_SUBTITLE.tag(),
                    ColumnIds.EVENT_SUBTITLE,
                    subtitle,
                    value
                )
                subtitle = value
            }
    }

    /**
     * Companion state is shared by every EventContractData, unlike the per-instance fields above.
     */
    companion object {
        /**
         * When set, [secondForecast] reads as null.
         */
        var enabled: Boolean = false
    }
}
