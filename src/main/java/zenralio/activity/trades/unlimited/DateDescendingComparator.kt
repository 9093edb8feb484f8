/*
 * Orders LocalDate values newest first by swapping the arguments to compareTo.
 */
package zenralio.activity.trades.unlimited

import java.time.LocalDate

internal val DateDescendingComparator = Comparator<LocalDate> { date1, date2 ->
    date2.compareTo(date1)
}
