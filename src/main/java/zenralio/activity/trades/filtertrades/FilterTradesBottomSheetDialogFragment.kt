/*
 * Shows trade filters as a list in a bottom sheet, and saves the user's choices when the sheet
 * pauses. A view model shared with the host activity supplies the data. Once the view exists, its
 * live data streams fill the adapter, and onPause copies the selected groups and options back. The
 * companion's show adds the sheet only when no fragment with its tag is present.
 */
package zenralio.activity.trades.filtertrades

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import zenralio.app.R
import zenralio.shared.ui.TwsBottomSheetDialogFragment

class FilterTradesBottomSheetDialogFragment : TwsBottomSheetDialogFragment() {
    /**
     * The view model is scoped to the activity, so it outlives this sheet. It is assigned only
     * when an activity is attached in onCreate.
     */
    private lateinit var viewModel: FilterTradesViewModel
    /**
     * The adapter calls this lambda to dismiss the sheet.
     */
    private val filterAdapter = FilterAdapter { dismiss() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        activity?.let { viewModel = ViewModelProvider(it)[FilterTradesViewModel::class.java] }
    }

    override fun onCreateViewGuarded(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.filter_trades_bottom_sheet, container, false)

        // Layout manager for recyclerView
        val recyclerView: RecyclerView = view.findViewById(R.id.filters_recyclerview)
        recyclerView.adapter = filterAdapter
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)

        view.findViewById<TextView>(R.id.done_button).setOnClickListener {
            dialog?.dismiss()
        }
        return view
    }

    override fun onPause() {
        // Saving on every pause keeps the choices however the sheet is closed or hidden.
        viewModel.saveSelectedGroups(filterAdapter.selectedGroups())
        viewModel.saveSelectedOptions(filterAdapter.selectedOptions())
        super.onPause()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Groups, items and options add each element of every emission to the adapter, while
        // filterList and selection replace what is there. Null emissions are skipped.
        viewModel.filterGroups.observe(viewLifecycleOwner) { results ->
            results?.let {
                for (filter in results) {
                    filterAdapter.addGroups(filter)
                }
            }
        }
        viewModel.filterList.observe(viewLifecycleOwner) { list ->
            list?.let { filterAdapter.setFilterList(list) }
        }
        viewModel.selection.observe(viewLifecycleOwner) { list ->
            list?.let { filterAdapter.setSelection(list) }
        }
        viewModel.filterItems.observe(viewLifecycleOwner) { result ->
            result?.let {
                for (group in result) {
                    filterAdapter.addGroup(group)
                }
            }
        }
        viewModel.optionItems.observe(viewLifecycleOwner) { result ->
            result?.let {
                for (option in result) {
                    filterAdapter.addOption(option)
                }
            }
        }
    }

    companion object {
        const val TAG = "FILTER_TRADES_BOTTOM_SHEET_DIALOG_FRAGMENT"
        fun show(fragmentManager: FragmentManager) {
            // The tag check stops repeated calls from stacking a second sheet.
            if (fragmentManager.findFragmentByTag(TAG) == null) {
                FilterTradesBottomSheetDialogFragment().show(fragmentManager, TAG)
            }
        }
    }
}
