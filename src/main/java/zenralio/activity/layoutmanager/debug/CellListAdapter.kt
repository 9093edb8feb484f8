/*
 * Shows a row's cells in a RecyclerView list, diffed by CellDiffCallbacks.callback whenever a new
 * list is submitted. Each item's ItemType id becomes the view type, onCreateViewHolder inflates a
 * holder for it, and bindCell casts holder and item back to their concrete types before setting
 * the text.
 */
package zenralio.activity.layoutmanager.debug

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import zenralio.app.R
import layoutdebug.CellDiffCallbacks
import utils.ViewInflater

class CellListAdapter :
    ListAdapter<ILayoutManagerDebugCell, RecyclerView.ViewHolder>(CellDiffCallbacks.callback) {

    override fun getItemViewType(position: Int): Int {
        // This id arrives as viewType in onCreateViewHolder, so both must use the same mapping.
        return getItem(position).getItemType().id
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): CellBaseViewHolder {
        // Both branches build a CellViewHolder, so every view type gets the test cell layout.
        return if (viewType
            == ILayoutManagerDebugCell.ItemType.TEST_CELL.id
        )
            CellViewHolder(
                parent
            ) else
            CellViewHolder(
                parent
            )
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        bindCell(holder as CellBaseViewHolder, position)
    }

    private fun bindCell(
        holder: CellBaseViewHolder,
        position: Int
    ) {
        val item: ILayoutManagerDebugCell =
            this@CellListAdapter.getItem(position)
        val itemType: ILayoutManagerDebugCell.ItemType =
            item.getItemType()
        // Types other than TEST_CELL fall through, and the holder keeps whatever it showed before.
        when (itemType) {
            ILayoutManagerDebugCell.ItemType.TEST_CELL -> (holder as CellViewHolder).bind(
                item as TestCell
            )

            else -> {}
        }
    }

    abstract inner class CellBaseViewHolder(parent: ViewGroup, layoutId: Int) : RecyclerView.ViewHolder(
            ViewInflater.inflate(parent, layoutId, false)
        )

    inner class CellViewHolder(parent: ViewGroup) : CellBaseViewHolder(
            parent,
            R.layout.layout_manager_test_cell
        ) {

        private val textView: TextView = itemView.findViewById(R.id.tvCell)

        fun bind(item: TestCell) {
            // Joins value and mktDataValue with a space, e.g. "12-3 17"; an empty market value
            // gives "12-3 ".
            textView.text = item.value + " " + item.mktDataValue
        }
    }
}
