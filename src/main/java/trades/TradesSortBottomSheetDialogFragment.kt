/*
 * Shows the trade sort choices as a bottom sheet of rows with radio buttons, and feeds taps into
 * the SortViewModel scoped to the parent fragment, which shares the selection with the parent.
 * Rows are built once the view exists, one per sort method, in declaration order. The observer
 * dismisses the sheet when a selection carries options, then clears those options and re-checks
 * the buttons to match the current method.
 */
package trades

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.resources.ids.LayoutIds
import app.resources.ids.ViewIds
import app.sort.SortSelection
import zenralio.shared.ui.TwsBottomSheetDialogFragment

class TradesSortBottomSheetDialogFragment : TwsBottomSheetDialogFragment() {

    private lateinit var containerView: ViewGroup
    private lateinit var viewModel: SortViewModel

    /**
     * Insertion order follows the entries, and a null value means the row had no radio button.
     */
    private val tradeSortMethodToRadioButtonMap: MutableMap<TradeSortMethod, RadioButton?> =
        LinkedHashMap<TradeSortMethod, RadioButton?>()

    private fun addSortItem(sortMethod: TradeSortMethod) {
        val view = layoutInflater.inflate(LayoutIds.trades_sort_item, containerView, false)

        val nameTextView = view.findViewById<TextView>(ViewIds.sort_name)
        nameTextView.setText(sortMethod.sortName)

        val rowLayout = view.findViewById<ViewGroup>(ViewIds.sort_item_row)

        rowLayout.setOnClickListener { v: View? ->
            viewModel.selectSortMethod(sortMethod)
        }

        tradeSortMethodToRadioButtonMap[sortMethod] = view.findViewById<RadioButton?>(ViewIds.sort_radio_button)

        containerView.addView(view)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val parent = getParentFragment()
        if (parent != null) {
            // Scoping to the parent fragment shares the view model instance with that parent;
            // without a parent the sheet dismisses itself.
            viewModel = ViewModelProvider(parent).get<SortViewModel>(SortViewModel::class.java)
        }

        if (!this::viewModel.isInitialized) {
            dismiss()
        }
    }

    override fun onCreateViewGuarded(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(LayoutIds.trades_sort_bottom_sheet, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        containerView = view.findViewById<ViewGroup>(ViewIds.sort_items_container)

        for (tradeSortMethod in TradeSortMethod.entries) {
            addSortItem(tradeSortMethod)
        }

        // LiveData delivers the current value when the observer is registered, so opening the
        // sheet with no options only checks the saved method.
        viewModel.observeSelection(getViewLifecycleOwner(), Observer { result: SortSelection? ->
            if (result!!.options != null) {
                dismiss()
                // Options are reset in place without notifying, so a later emission closes the
                // sheet only if it carries options again.
                viewModel.clearSelection()
            }
            setSelection()
        })
    }

    fun setSelection() {
        val selection = viewModel.getSelection()
        if (selection == null) {
            return
        }

        for (sortMethod in tradeSortMethodToRadioButtonMap.keys) {
            val button = tradeSortMethodToRadioButtonMap[sortMethod]
            if (button == null) {
                continue
            }
            // Identity comparison on enum constants checks the button for the selected method and
            // unchecks all the others.
            button.setChecked(selection.sortMethod === sortMethod)
        }
    }

    companion object {

        const val TAG: String = "TradesSortBottomSheetDialogFragment"

        fun create(): TradesSortBottomSheetDialogFragment {
            return newInstance(Bundle())
        }

        fun newInstance(bundle: Bundle): TradesSortBottomSheetDialogFragment {
            val fragment = TradesSortBottomSheetDialogFragment()
            // The arguments are a fresh copy of the given bundle, so later puts on the caller's
            // bundle do not reach the fragment.
            val extras = Bundle()
            extras.putAll(bundle)
            fragment.setArguments(extras)
            return fragment
        }
    }
}
