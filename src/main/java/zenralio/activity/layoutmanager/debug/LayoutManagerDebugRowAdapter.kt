/*
 * Builds the outer list of a table debug screen. Each entry is either a table row, which holds its
 * own list of cells, or a full-screen row, which shows one item across the width. The holders are
 * inner classes, so they can reach the adapter's logic, listener and shared pool. Table rows lay
 * out their cells with TableRowLayoutManager and full-screen rows use
 * FullScreenTableRowLayoutManager, and both are given the same CalraRiaFragmentLogic. A click on
 * either kind goes to RowClickListener, with the list position for table rows and null for
 * full-screen rows.
 */
package zenralio.activity.layoutmanager.debug

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import zenralio.app.R
import zenralio.shared.ui.calraria.FullScreenTableRowLayoutManager
import zenralio.shared.ui.calraria.TableRowLayoutManager
import app.fullscreen.FullScreenItemAdapter
import layoutdebug.RowDiffCallbacks
import calraria.FrozenColumnShadowDecoration
import calraria.CalraRiaFragmentLogic
import utils.ViewInflater

class LayoutManagerDebugRowAdapter(
    private val logic: CalraRiaFragmentLogic,
    private val listener: RowClickListener
) : ListAdapter<ILayoutManagerDebugItem, RecyclerView.ViewHolder>(RowDiffCallbacks.callback) {

    /**
     * Receives row clicks; position is null when the click comes from a full-screen row.
     */
    interface RowClickListener {
        fun onRowClick(rowId: String, position: Int?)
    }

    /**
     * One pool is shared by the cell lists of every TableRowViewHolder, so a cell view that leaves
     * one row can be reused in another; views whose type id equals TEST_ROW's id are kept up to
     * 100 deep.
     */
    private val recycledViewPool =
        RecyclerView.RecycledViewPool().apply {
            setMaxRecycledViews(
                ILayoutManagerDebugItem.ItemType.TEST_ROW.id,
                100
            )
        }

    override fun getItemViewType(position: Int): Int {
        return getItem(position).getItemType().id
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseRowViewHolder {
        // TEST_ROW and any unknown type get a table row holder, and only FULL_SCREEN_ROW gets the
        // full-screen holder.
        return if (viewType
            == ILayoutManagerDebugItem.ItemType.TEST_ROW.id
        )
            TableRowViewHolder(parent)
        else if (viewType == ILayoutManagerDebugItem.ItemType.FULL_SCREEN_ROW.id)
            FullScreenRowViewHolder(parent) else
            TableRowViewHolder(parent)
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        bindItem(holder as BaseRowViewHolder, position)
    }

    private fun bindItem(
        holder: BaseRowViewHolder,
        position: Int
    ) {
        val item: ILayoutManagerDebugItem =
            this@LayoutManagerDebugRowAdapter.getItem(position)
        val itemType: ILayoutManagerDebugItem.ItemType =
            item.getItemType()
        // The casts hold because onCreateViewHolder picked the holder from the same type id; types
        // not listed are left unbound.
        when (itemType) {
            ILayoutManagerDebugItem.ItemType.FULL_SCREEN_ROW -> (holder as FullScreenRowViewHolder).bind(
                item as TestFullScreenRow
            )

            ILayoutManagerDebugItem.ItemType.TEST_ROW -> (
                    holder as TableRowViewHolder).bind(
                item as TestRow,
                position
            )

            else -> {}
        }
    }

    // Base row view holder

    abstract inner class BaseRowViewHolder(parent: ViewGroup, layoutId: Int) : RecyclerView.ViewHolder(
            ViewInflater.inflate(parent, layoutId, false)
        )

    // Fullscreen view holder

    inner class FullScreenRowViewHolder(parent: ViewGroup) : BaseRowViewHolder(
        parent,
        R.layout.layout_manager_test_full_screen_row
    ) {

        private val innerAdapter: FullScreenItemAdapter

        private val recyclerView: RecyclerView = itemView.findViewById(
            R.id.rvFullScreenRow
        )

        init {

            // The first lambda inflates the item layout using the outer parent; the second fills a
            // holder with the row's content and sends its click to the listener with no position.
            innerAdapter = FullScreenItemAdapter(
                {
                    FullScreenItemViewHolder(
                        LayoutInflater.from(
                            parent.context
                        ).inflate(
                            R.layout.layout_manager_test_full_screen_item,
                            parent,
                            false
                        )
                    )
                },
                { viewHolder, fullScreenItem ->
                    val holder = viewHolder as FullScreenItemViewHolder
                    val item = fullScreenItem as TestFullScreenRow
                    holder.getTextView().text = item.content
                    holder.itemView.setOnClickListener {
                        this@LayoutManagerDebugRowAdapter.listener.onRowClick(
                            item.getId(),
                            null
                        )
                    }
                }
            )

            recyclerView.layoutManager = FullScreenTableRowLayoutManager(
                logic,
                itemView.context
            )

            recyclerView.adapter = innerAdapter

            // With no item animator, swapping in new content on rebind is not animated.
            recyclerView.itemAnimator = null
        }

        fun bind(item: TestFullScreenRow) {
            // The inner adapter receives the row object itself as its single item.
            innerAdapter.setFullScreenItem(item)
        }

        inner class FullScreenItemViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView) {

            private val textView: TextView = itemView.findViewById(R.id.tvContent)

            fun getTextView(): TextView {
                return textView
            }
        }
    }

    // Data row view holder

    inner class TableRowViewHolder(parent: ViewGroup) : BaseRowViewHolder(
            parent,
            R.layout.layout_manager_test_row
        ) {

        private val recyclerView: RecyclerView = itemView.findViewById(R.id.rvRow)

        private val cellAdapter: CellListAdapter

        /**
         * Id of the row this holder last showed, used to tell a recycled holder moving to another
         * row from a refresh of the same row.
         */
        private var lastRowId: String? = null

        init {
            cellAdapter = CellListAdapter()

            recyclerView.layoutManager = TableRowLayoutManager(
                logic
            )

            recyclerView.adapter = cellAdapter

            // Rows can be resubmitted every second while updates run, and with no animator each
            // change is drawn at once.
            recyclerView.itemAnimator = null

            recyclerView.setRecycledViewPool(
                recycledViewPool
            )

            // The list's own size does not depend on its content, so changes to the adapter need
            // no relayout of the RecyclerView itself.
            recyclerView.setHasFixedSize(true)

            recyclerView.addItemDecoration(
                FrozenColumnShadowDecoration(
                    logic,
                    recyclerView.context
                )
            )
        }

        fun bind(item: TestRow, position: Int) {
            // For a new row id, submitting null first empties the list, so the new cells are
            // inserted fresh rather than diffed against another row's cells; for the same id, only
            // changed cells are diffed and rebound.
            if (lastRowId != item.getId()) {
                lastRowId = item.getId()
                cellAdapter.submitList(null)
            }
            cellAdapter.submitList(item.cells)
            // The listener is replaced on each bind, so it carries the current item and the
            // position given at bind time.
            itemView.setOnClickListener { view ->
                this.onRowClicked(item, position, view)
            }
        }

        private fun onRowClicked(
            item: TestRow,
            position: Int,
            view: View
        ) {
            this@LayoutManagerDebugRowAdapter.listener.onRowClick(
                item.getId(),
                position
            )
        }
    }
}
