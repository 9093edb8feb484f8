/*
 * Extends the predefined quotes list with row selection: a select-all checkbox toggles the rows,
 * and a save button passes the contract builders of the selected rows to the add-to-watchlists
 * sheet. Across recreation, selection is stored as a Boolean array indexed by row position. It is
 * held in m_selectedItems until onResumeGuarded, when adapter rows exist and the flags can be
 * applied. After that, each row's selection listener keeps the checkbox in step with the rows.
 */
package zenralio.activity.scanners

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.Toast
import zenralio.app.R
import zenralio.fragment.addtowatchlists.AddToWatchlistsBottomSheetDialogFragment
import contract.ContractDetailsBuilder
import quotemodel.QuoteRow
import kotlin.math.min

/**
 * Special fragment for quotes getting from stock scanner.
 * Has %select all% checkbox and %save% button
 */

class ScannerInstrumentQuotesFragment : zenralio.activity.quotes.QuotesPredefinedFragment() {
    /**
     * Null until the layout is inflated, so every use goes through a safe call.
     */
    private var selectAllCheckBox: CheckBox? = null

    override fun onCreateViewGuarded(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.scanner_instrument_quotes, container, false)

        selectAllCheckBox = view.findViewById(R.id.select_all)

        selectAllCheckBox?.let { cb ->
            cb.setOnClickListener {
                // A CheckBox toggles before its click listener runs, so isChecked already holds
                // the new state.
                if (cb.isChecked) {
                    selectAll()
                } else {
                    deSelectAll()
                }
            }
        }

        view.findViewById<Button>(R.id.save_to)?.run {
            setOnClickListener {
                // With nothing selected, the user gets a toast and the watchlist sheet is not
                // opened.
                if (selection.isEmpty()) {
                    Toast.makeText(
                        this@ScannerInstrumentQuotesFragment.context,
                        R.string.NO_CONTRACT_IS_SELECTED,
                        Toast.LENGTH_LONG
                    ).show()
                } else {
                    AddToWatchlistsBottomSheetDialogFragment.showDialog(selection, parentFragmentManager)
                }
            }
        }

        // The same key is read again in onViewStateRestoredGuarded, and both reads store the same
        // array.
        m_selectedItems =
            savedInstanceState?.getBooleanArray("zenralio.selected_items")

        return view
    }

    private fun selectAll() {
        currentAdapter?.rows()?.forEach { val item = it as QuoteRow

            // Non-selectable rows are skipped here, while deSelectAll clears every row.
            if (item.isSelectable()) {
                it.setSelected(true)
            }
        }

        // The rows change in place, so the adapter must be told to redraw them.
        currentAdapter?.notifyDataSetChanged()
    }

    private fun deSelectAll() {
        currentAdapter?.rows()?.forEach { (it as QuoteRow).setSelected(false) }

        currentAdapter?.notifyDataSetChanged()
    }

    override fun onResumeGuarded() {
        super.onResumeGuarded()

        val quotes = currentAdapter?.rows()

        quotes?.let { q ->
            m_selectedItems?.also {
                // Flags apply only to positions that exist on both sides, e.g. 5 saved flags and 3
                // rows apply flags 0 to 2.
                val size = min(q.size, it.size)

                repeat(size) { (q[it] as QuoteRow).setSelected(m_selectedItems!![it]) }

                // Cleared so that a later resume does not apply the old flags again.
                m_selectedItems = null
            }

            // Listeners are attached again on every resume, so the checkbox follows any row
            // change.
            q.forEach {
                (it as QuoteRow).setOnSelectionChangedListener {
                    updateSelectAllCheckBox()
                }
            }
        }

        updateSelectAllCheckBox()
    }

    private fun updateSelectAllCheckBox() {
        val quotes = currentAdapter?.rows()

        quotes?.let { q ->
            selectAllCheckBox?.run {
                // The checkbox is checked when no row is both selectable and unselected, so an
                // empty list or a list of only non-selectable rows also shows it checked.
                isChecked = q.find {
                    val item = it as QuoteRow

                    if (item.isSelectable() && !item.isSelected()) {
                        true
                    } else {
                        false
                    }
                } == null
            }
        }
    }

    override fun onSaveInstanceGuarded(outState: Bundle) {
        super.onSaveInstanceGuarded(outState)

        val quotes = currentAdapter?.rows()

        quotes?.let { q ->
            val checked = BooleanArray(q.size) { idx -> (q[idx] as QuoteRow).isSelected() }

            outState.putBooleanArray("zenralio.selected_items", checked)

            // Each row's selected state is also written into its contract builder through
            // markSelected.
            q.forEach { it as QuoteRow; it.contractBuilder().markSelected(it.isSelected()) }
        }
    }

    override fun onViewStateRestoredGuarded(savedInstanceState: Bundle?) {
        super.onViewStateRestoredGuarded(savedInstanceState)

        m_selectedItems = savedInstanceState?.getBooleanArray("zenralio.selected_items")
    }

    private var m_selectedItems: BooleanArray? = null
    /**
     * Returns the contract builders of selected rows in adapter order, or an empty list when there
     * is no adapter.
     */
    val selection: List<ContractDetailsBuilder>
        get() {
            val quotes = currentAdapter?.rows()

            return if (quotes == null) {
                emptyList()
            } else {
                val selection = mutableListOf<ContractDetailsBuilder>()

                quotes.forEach {
                    it as QuoteRow

                    if (it.isSelected()) {
                        selection.add(it.contractBuilder())
                    }
                }

                selection
            }
        }
}
