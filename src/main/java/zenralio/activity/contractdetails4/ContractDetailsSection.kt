package zenralio.activity.contractdetails4

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import zenralio.activity.contractdetails.BottomSheetToHeaderViewModel
import zenralio.activity.contractdetails.BottomSheetToHeaderViewModel.OrderCounts
import zenralio.activity.contractdetails.BottomSheetToHeaderViewModel.PnLSnapshot
import zenralio.activity.contractdetails.BottomSheetToHeaderViewModel.TitleMode
import zenralio.activity.contractdetails.ContractDetailsPnLMode
import zenralio.shared.ui.table.TableViewHolder

/**
 * A part of the contract details' bottom sheet: a header (its header layout) bound from the view
 * model the sheet shares with its screen (title mode, P&L snapshot, order counts), over rows of
 * its row layout.
 */
abstract class ContractDetailsSection(
    private val parentFragment: Fragment,
    protected val listener: SectionListener
) {
    /** Told by a section about what the user does in it. */
    interface SectionListener

    abstract fun getTitle(): String
    abstract fun getHeaderLayoutRes(): Int
    abstract fun getRowLayoutRes(): Int
    abstract fun createViewHolder(view: View): TableViewHolder
    abstract fun bindContent(mode: TitleMode?, snapshot: PnLSnapshot?, pnlMode: ContractDetailsPnLMode?)
    abstract fun bindHeader(titleMode: TitleMode?, counts: OrderCounts?)

    fun getParentFragment(): Fragment = parentFragment

    /** The view model of the screen that holds the sheet. */
    fun getViewModel(): BottomSheetToHeaderViewModel =
        ViewModelProvider(parentFragment.requireActivity())[BottomSheetToHeaderViewModel::class.java]

    /** The section's header, made from its header layout. */
    open fun createView(parent: ViewGroup): View =
        LayoutInflater.from(parent.context).inflate(getHeaderLayoutRes(), parent, false)
}
