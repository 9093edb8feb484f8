/*
 * Shows a three-choice picker for the given contracts: YES side only, NO side only, or all of
 * them. Each choice filters the list by side and opens AddToWatchlistsBottomSheetDialogFragment
 * with the result through the fragment manager, then closes this picker. The init block inflates
 * the layout and wires the click listeners, so show3 only has to construct the dialog and show it.
 */
package zenralio.fragment.addtowatchlists

import android.app.AlertDialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import zenralio.app.R
import control.EventContractData
import contract.ContractDetailsBuilder

/* The dialog shows options selecting which of the ContractDetailsBuilder that the user want to add to Watchlists.
     the user can also select the "both" option which would add both YES and NO rows.
     The chosen contracts are then shown in AddToWatchlistsBottomSheetDialogFragment.
 */
class AddToWatchlistsDialog(
    quotes: List<ContractDetailsBuilder>,
    providedContext: Context,
    fragmentManager: FragmentManager
) : AlertDialog(providedContext) {

    private val hostContext: Context
    private val quotes: List<ContractDetailsBuilder>
    private val fragmentManager: FragmentManager

    fun addAllToWatchlists() {
        addToWatchlists(quotes)
    }

    /**
     * Keeps only the contracts whose side is NO, in their original order. If none match, an empty
     * list is still passed on.
     */
    fun addNoSideToWatchlists() {
        val noSide: MutableList<ContractDetailsBuilder> = ArrayList()
        for (clipCon in quotes) {
            if (clipCon.side == EventContractData.Side.NO) noSide.add(clipCon)
        }
        addToWatchlists(noSide)
    }

    fun addYesSideToWatchlists() {
        val yesSide: MutableList<ContractDetailsBuilder> = ArrayList()
        for (clipCon in quotes) {
            if (clipCon.side == EventContractData.Side.YES) yesSide.add(clipCon)
        }
        addToWatchlists(yesSide)
    }

    /**
     * The sheet is requested before dismiss(). Both happen for any list, including an empty one.
     */
    fun addToWatchlists(clip:  List<ContractDetailsBuilder>) {
        AddToWatchlistsBottomSheetDialogFragment.showDialog(clip, fragmentManager)
        dismiss()
    }

    /**
     * Inflates the selector layout with the dialog's own context, then wires each of the three
     * TextViews to one filtering action.
     */
    init {
        hostContext = providedContext
        this.quotes = quotes
        this.fragmentManager = fragmentManager
        val view: View =
            LayoutInflater.from(context).inflate(R.layout.forecast_add_to_watchlist_selector, null)
        setView(view)

        view.findViewById<TextView>(R.id.forecast_atw_add_yes).setOnClickListener { addYesSideToWatchlists() }
        view.findViewById<TextView>(R.id.forecast_atw_add_no).setOnClickListener { addNoSideToWatchlists() }
        view.findViewById<TextView>(R.id.forecast_atw_add_both).setOnClickListener { addAllToWatchlists() }
    }

    companion object {
        @JvmStatic
        fun show3(quotes: List<ContractDetailsBuilder>, context: Context, fragmentManager: FragmentManager) {
            AddToWatchlistsDialog(quotes, context, fragmentManager).show()
        }
    }
}
