/*
 * Offers a fixed menu of date ranges in a bottom sheet and reports the picked range with its
 * computed start and end dates. initData stores the current range, the multi-account flag and the
 * result callback. onCreateView builds a RecyclerView with a DateRangeAdapter and submits one
 * wrapper per PreCreatedDateRange. Each enum constant carries lambdas that compute its dates from
 * the companion helpers only when it is picked, so the dates follow the day of the tap. After the
 * callback runs, the sheet dismisses itself.
 */
package zenralio.activity.trades.dateselect

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.util.Pair
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import java.util.Calendar
import java.util.Date

class DateSelectBottomSheetDialogFragment : BottomSheetDialogFragment() {

    /**
     * Range shown as selected; null leaves every row unselected.
     */
    private var m_range: PreCreatedDateRange? = null
    private var m_multiAccount = false
    private var m_callback: ((PreCreatedDateRange, Pair<Date, Date>) -> Unit)? = null
    private var m_adapter: DateRangeAdapter? = null

    /**
     * The range chosen now, whether the account is a multi-account one (some ranges are not
     * allowed then) and who receives the picked range with its start and end.
     */
    fun initData(
        range: PreCreatedDateRange?,
        interval: Pair<Date, Date>?,
        multiAccount: Boolean,
        callback: (PreCreatedDateRange, Pair<Date, Date>) -> Unit
    ): DateSelectBottomSheetDialogFragment {
        m_range = range
        m_multiAccount = multiAccount
        m_callback = callback
        // Does nothing before the view exists, since m_adapter is still null, and onCreateView
        // submits again. m_multiAccount reaches the adapter only if this runs before onCreateView.
        submitRanges()
        return this
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = RecyclerView(inflater.context)
        list.layoutManager = LinearLayoutManager(inflater.context)
        m_adapter = DateRangeAdapter({ item ->
            val end = item.endDateCallback.invoke()
            val start = item.startDateCallback.invoke()
            m_callback?.invoke(item, Pair(start ?: end ?: Date(), end ?: start ?: Date()))
            // Runs after the callback, so the result is delivered before the sheet is dismissed.
            onItemSelected(item)
        }, m_multiAccount)
        list.adapter = m_adapter
        submitRanges()
        return list
    }

    private fun submitRanges() {
        // One wrapper per constant in declaration order, so row positions match the enum order.
        m_adapter?.submitList(PreCreatedDateRange.values()
            .map { DateRangeAdapter.SelectableRangeItem(it, it == m_range) })
    }

    private fun requestDismiss() {
        // Allowing state loss lets the dismiss go through even if the tap arrives after state has
        // been saved.
        dismissAllowingStateLoss()
    }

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
         * Start is six days back so that, counting today, the range spans 7 days. For example, on
         * day 10 it runs from day 4 to day 10, and the other LastN ranges follow the same N-1
         * rule.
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
         * This range and the four period ranges below are greyed out and disabled on a
         * multi-account screen.
         */
        YearToDate(
            { yearToDate() },
            { endDate() },
            "Year to date",
            false
        ),

        /**
         * Covers the whole calendar year before the current one. Its label is computed once, when
         * the enum is initialized, while its dates are computed on every pick.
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

        override fun toString(): String {
            return desc
        }
    }

    companion object {
        const val TAG = "DATE_SELECT_BOTTOM_SHEET_DIALOG_FRAGMENT"

        fun show(fragmentManager: FragmentManager): DateSelectBottomSheetDialogFragment {
            val fragment = DateSelectBottomSheetDialogFragment()
            fragment.show(fragmentManager, TAG)
            return fragment
        }

        /**
         * Changes the given calendar and truncates it to local midnight, so every range boundary,
         * the end date included, is a day start.
         */
        private fun dayStart(c: Calendar): Date {
            c.set(Calendar.HOUR_OF_DAY, 0)
            c.set(Calendar.MINUTE, 0)
            c.set(Calendar.SECOND, 0)
            c.set(Calendar.MILLISECOND, 0)
            return c.time
        }

        /** The start of today. */
        fun startDate(): Date = offsetDate(0)

        /** Today (the range's end day). */
        fun endDate(): Date = dayStart(Calendar.getInstance())

        /** The start of the day that many days from today (negative: before). */
        fun offsetDate(days: Int = 0): Date {
            val c = Calendar.getInstance()
            // Adding to DAY_OF_YEAR carries into the year, e.g. January 3 with -6 gives December
            // 28 of the previous year.
            c.add(Calendar.DAY_OF_YEAR, days)
            return dayStart(c)
        }

        fun yearToDate(): Date {
            val c = Calendar.getInstance()
            c.set(Calendar.DAY_OF_YEAR, 1)
            return dayStart(c)
        }

        /** Period n is the calendar year n years before this one. */
        fun periodStart(n: Int): Date {
            val c = Calendar.getInstance()
            c.add(Calendar.YEAR, -n)
            c.set(Calendar.DAY_OF_YEAR, 1)
            return dayStart(c)
        }

        fun periodEnd(n: Int): Date {
            val c = Calendar.getInstance()
            c.add(Calendar.YEAR, -n)
            // Setting December and then day 31 gives the last day of that year, truncated to its
            // start by dayStart.
            c.set(Calendar.MONTH, Calendar.DECEMBER)
            c.set(Calendar.DAY_OF_MONTH, 31)
            return dayStart(c)
        }

        /**
         * Uses the same year arithmetic as periodStart, so n = 1 is labelled with last year's
         * number.
         */
        fun periodString(n: Int): String = (Calendar.getInstance().get(Calendar.YEAR) - n).toString()
    }
}
