/*
 * Holds the threshold figures of a contract as server-sent text and refreshes them from
 * market-data annotations. updateFromData reads ten field tags one by one. For each tag present,
 * it reports the previous and new text to the MktDataChangesSet under the matching column and then
 * stores the text; fields whose tag is absent stay untouched. No value is parsed, so a ratio such
 * as "0.81" or a percent such as "84%" is kept exactly as received. update is a second entry point
 * to the same routine, and the chart fields at the end lie outside it.
 */
package control

import app.brarovia.FieldTags
import marketdata.ColumnIds
import messages.AnnotationResult

/**
 * A class to store Event Contract specific data.
 */
class ThresholdContractData {
    /**
     * The high contract ratio, as String, like 0.81
     */

    var highRatio: String? = null
        private set

    /**
     * The low contract ratio, as String, like 0.19
     */
    var lowRatio: String? = null
        private set

    /**
     * The count of the high contracts, as String, like 16
     */
    var highCount: String? = null
        private set

    /**
     * The count of the low contracts, as String, like 10
     */
    var lowCount: String? = null
        private set
    /**
     * The two middle tiers follow the same pattern as low and high: a text ratio and a text count,
     * written only by updateFromData.
     */
    var midLowRatio: String? = null
        private set
    var midLowCount: String? = null
        private set
    var midHighRatio: String? = null
        private set
    var midHighCount: String? = null
        private set

    /**
     * The percentage of the low contract, as String, like 14%
     */
    var lowPercent: String? = null
        private set

    /**
     * The percentage of the high contract, as String, like 84%
     */
    var highPercent: String? = null
        private set

    /**
     * Each block stands alone: a tag missing from data skips only its own field and its own
     * setChange call.
     */
    fun updateFromData(data: AnnotationResult, changedDataSet: MktDataChangesSet) {
        // When the flag check returns true, sample values for all ten tags are added to data
        // before any read, so every field below is then taken from them.
        if (FeatureFlags.MOCK_EVENT_CONTRACT_DATA.value(true)) {
            data.add(FieldTags.LOW_RATIO.withValue("0.19"))
            data.add(FieldTags.LOW_COUNT.withValue("10"))
            data.add(FieldTags.MID_LOW_RATIO.withValue("0.21"))
            data.add(FieldTags.MID_LOW_COUNT.withValue("12"))
            data.add(FieldTags.MID_HIGH_RATIO.withValue("0.79"))
            data.add(FieldTags.MID_HIGH_COUNT.withValue("14"))
            data.add(FieldTags.HIGH_RATIO.withValue("0.81"))
            data.add(FieldTags.HIGH_COUNT.withValue("16"))
            data.add(FieldTags.LOW_PERCENT.withValue("14%"))
            data.add(FieldTags.HIGH_PERCENT.withValue("84%"))
        }
        // Reads run in a fixed order from low through high, then the two percents. Each block
        // reads its field's old value before overwriting it, so the change set gets the real
        // previous text, for example null and then "0.19" on the first update.
        FieldTags.LOW_RATIO
            .stringValue(data)
            ?.let { value ->
                changedDataSet.setChange(FieldTags.LOW_RATIO.tag(), ColumnIds.LOW_RATIO, lowRatio, value)
                lowRatio = value
            }
        FieldTags.LOW_COUNT
            .stringValue(data)
            ?.let { value ->
                changedDataSet.setChange(FieldTags.LOW_COUNT.tag(), ColumnIds.LOW_COUNT, lowCount, value)
                lowCount = value
            }
        FieldTags.MID_LOW_RATIO
            .stringValue(data)
            ?.let { value ->
                changedDataSet.setChange(FieldTags.MID_LOW_RATIO.tag(), ColumnIds.MID_LOW_RATIO, midLowRatio, value)
                midLowRatio = value
            }
        FieldTags.MID_LOW_COUNT
            .stringValue(data)
            ?.let { value ->
                changedDataSet.setChange(FieldTags.MID_LOW_COUNT.tag(), ColumnIds.MID_LOW_COUNT, midLowCount, value)
                midLowCount = value
            }
        FieldTags.MID_HIGH_RATIO
            .stringValue(data)
            ?.let { value ->
                changedDataSet.setChange(FieldTags.MID_HIGH_RATIO.tag(), ColumnIds.MID_HIGH_RATIO, midHighRatio, value)
                midHighRatio = value
            }
        FieldTags.MID_HIGH_COUNT
            .stringValue(data)
            ?.let { value ->
                changedDataSet.setChange(FieldTags.MID_HIGH_COUNT.tag(), ColumnIds.MID_HIGH_COUNT, midHighCount, value)
                midHighCount = value
            }
        FieldTags.HIGH_RATIO
            .stringValue(data)
            ?.let { value ->
                changedDataSet.setChange(FieldTags.HIGH_RATIO.tag(), ColumnIds.HIGH_RATIO, highRatio, value)
                highRatio = value
            }
        FieldTags.HIGH_COUNT
            .stringValue(data)
            ?.let { value ->
                changedDataSet.setChange(FieldTags.HIGH_COUNT.tag(), ColumnIds.HIGH_COUNT, highCount, value)
                highCount = value
            }
        FieldTags.LOW_PERCENT
            .stringValue(data)
            ?.let { value ->
                changedDataSet.setChange(FieldTags.LOW_PERCENT.tag(), ColumnIds.LOW_PERCENT, lowPercent, value)
                lowPercent = value
            }
        FieldTags.HIGH_PERCENT
            .stringValue(data)
            ?.let { value ->
                changedDataSet.setChange(FieldTags.HIGH_PERCENT.tag(), ColumnIds.HIGH_PERCENT, highPercent, value)
                highPercent = value
            }
    }


    /** The chart fields a record reads from its threshold data; null while the server has sent none. */
    var thresholdId: String? = null
    /**
     * These chart fields have public setters, and no code in this class assigns them;
     * updateFromData and update leave them as they are.
     */
    var series: String? = null
    var lowerThreshold: String? = null
    var session: String? = null
    var range: String? = null
    var account: String? = null
    var marginStatus: String? = null
    var sessionId: String? = null
    var marginId: String? = null
    var exchangeId: String? = null

    /** One market-data update of the record (see updateFromData). */
    fun update(data: AnnotationResult, changedDataSet: MktDataChangesSet) = updateFromData(data, changedDataSet)
}
