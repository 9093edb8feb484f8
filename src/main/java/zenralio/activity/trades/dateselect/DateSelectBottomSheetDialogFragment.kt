package zenralio.activity.trades.dateselect

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import java.util.Date

/**
 * The range's date callbacks are resolved through this fragment's companion object.
 */
class DateSelectBottomSheetDialogFragment : BottomSheetDialogFragment() {

    /**
     * The chosen range is not used here; selecting any item only requests dismissal.
     */
    fun onItemSelected(item: PreCreatedDateRange) {
        requestDismiss()
    }

    // Date callbacks are resolved through this fragment's companion object.
    enum class PreCreatedDateRange(
        val startDateCallback: () -> Date?,
        val endDateCallback: () -> Date?,
        val desc: String,
        val allowedForMultiAccount: Boolean
    ) {

        /**
         * The start callback returns null instead of a date.
         */
        NoStartDate(
            {
                null
            },
            { endDate() },
            "No start date",
            true
        ),

        NoEndDate(
            { startDate() },
            {
                null
            },
            "No end date",
            true
        ),

        Now(
            { offsetDate() },
            { endDate() },
            "Now",
            true
        ),

        Current(
            { offsetDate() },
            { endDate() },
            "Current",
            true
        ),

        /**
         * The start offset is one less than the day count because today is included. For example,
         * -6 plus today gives 7 days.
         */
        Last7Days(
            { offsetDate(-6) },
            { endDate() },
            "Last 7 days",
            true
        ),

        Last30Days(
            { offsetDate(-29) },
            { endDate() },
            "Last 30 days",
            true
        ),

        Last60Days(
            { offsetDate(-59) },
            { endDate() },
            "Last 60 days",
            true
        ),

        Last90Days(
            { offsetDate(-89) },
            { endDate() },
            "Last 90 days",
            true
        ),

        /**
         * This range and the period ranges are greyed out and disabled in multi-account mode.
         */
        YearToDate(
            { yearToDate() },
            { endDate() },
            "Year to date",
            false
        ),

        /**
         * The periodString labels are evaluated once, when the enum is first initialised.
         */
        Period1Start(
            { periodStart(1) },
            {
                periodEnd(1)
            },
            periodString(1),
            false
        ),

        Period2Start(
            { periodStart(2) },
            { periodEnd(2) },
            periodString(2),
            false
        ),

        Period3Start(
            { periodStart(3) },
            { periodEnd(3) },
            periodString(3),
            false
        ),

        Period4Start(
            { periodStart(4) },
            { periodEnd(4) },
            periodString(4),
            false
        );

        /**
         * This returns the label, so anything that shows the enum as text shows the description.
         */
        override fun toString(): String {
            return desc
        }
    }
}
