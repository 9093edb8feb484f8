/*
 * Shows header titles in a RecyclerView list, diffed by HeaderDiffCallbacks.callback each time a
 * new list is submitted. It works like the cell adapter: an item's ItemType id is the view type,
 * onCreateViewHolder inflates the header layout, and bindHeader casts holder and item to
 * HeaderCellViewHolder and TestHeaderCell before setting the title.
 */
package zenralio.activity.layoutmanager.debug

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import zenralio.app.R
import layoutdebug.HeaderDiffCallbacks
import utils.ViewInflater

class HeaderCellListAdapter :
    ListAdapter<ILayoutManagerDebugHeaderCell, RecyclerView.ViewHolder>(HeaderDiffCallbacks.callback) {

    override fun getItemViewType(position: Int): Int {
        // The type id returned here is what onCreateViewHolder receives as viewType.
        return getItem(position).getItemType().id
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): HeaderBaseViewHolder {
        // Every view type, whether or not it matches HEADER_CELL, yields a HeaderCellViewHolder.
        return if (viewType
            == ILayoutManagerDebugHeaderCell.ItemType.HEADER_CELL.id
        )
            HeaderCellViewHolder(
                parent
            ) else
            HeaderCellViewHolder(
                parent
            )
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        bindHeader(holder as HeaderBaseViewHolder, position)
    }

    private fun bindHeader(
        holder: HeaderBaseViewHolder,
        position: Int
    ) {
        val item: ILayoutManagerDebugHeaderCell =
            this@HeaderCellListAdapter.getItem(position)
        val itemType: ILayoutManagerDebugHeaderCell.ItemType =
            item.getItemType()
        // Only HEADER_CELL items are bound; any other type leaves the holder's previous title in
        // place.
        when (itemType) {
            ILayoutManagerDebugHeaderCell.ItemType.HEADER_CELL -> (holder as HeaderCellViewHolder).bind(
                item as TestHeaderCell
            )

            else -> {}
        }
    }

    abstract inner class HeaderBaseViewHolder(parent: ViewGroup, layoutId: Int) :
        RecyclerView.ViewHolder(
            ViewInflater.inflate(parent, layoutId, false)
        )

    inner class HeaderCellViewHolder(parent: ViewGroup) :
        HeaderBaseViewHolder(
            parent,
            R.layout.layout_manager_test_header_cell
        ) {

        /**
         * Looked up once when the holder is created and reused on every bind.
         */
        private val textView: TextView = itemView.findViewById(R.id.tvHeader)

        fun bind(item: TestHeaderCell) {
            textView.text = item.title
        }
    }
}
