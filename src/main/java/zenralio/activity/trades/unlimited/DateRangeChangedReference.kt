/*
 * Forwards the preset range and start/end date pair from a date-selection callback to the
 * fragment's dateSelected.
 */
package zenralio.activity.trades.unlimited

import androidx.core.util.Pair
import zenralio.activity.trades.dateselect.DateSelectBottomSheetDialogFragment
import java.util.Date

internal class DateRangeChangedReference(private val fragment: UnlimitedTradesFragment):
    (DateSelectBottomSheetDialogFragment.PreCreatedDateRange, Pair<Date, Date>) -> Unit{
    override fun invoke(range: DateSelectBottomSheetDialogFragment.PreCreatedDateRange, dates: Pair<Date, Date>) {
        // The range and both dates are passed on unchanged.
        fragment.dateSelected(range, dates)
    }
}
