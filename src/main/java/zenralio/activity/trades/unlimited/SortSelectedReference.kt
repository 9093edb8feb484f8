/*
 * Passes the sort type picked in the sort selection sheet straight to the fragment's sortSelected.
 */
package zenralio.activity.trades.unlimited

import zenralio.activity.trades.sortselect.SortSelectBottomSheetDialogFragment

internal class SortSelectedReference(private val fragment: UnlimitedTradesFragment):
    (SortSelectBottomSheetDialogFragment.SortType) -> Unit {
    override fun invoke(sortType: SortSelectBottomSheetDialogFragment.SortType) = fragment.sortSelected(sortType)
}
