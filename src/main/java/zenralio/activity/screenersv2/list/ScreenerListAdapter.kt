/*
 * Shows screener list items in a RecyclerView and picks the holder by each item's type id, which
 * getItemViewType and onCreateViewHolder both use. A screener row holds two nested recyclers: one
 * for table cells fed through a CellAdapter, and one for an optional contract description. Every
 * row's cell recycler shares one view pool owned by this adapter. A tap on a row sends its id to
 * the RowClickListener, and the same listener is also handed to CellAdapter. Gfis rows are only
 * inflated, because bindItem leaves them unbound.
 */
package zenralio.activity.screenersv2.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.fullscreen.FullScreenItemAdapter
import app.resources.AndroidResources
import app.screener.state.ScreenerRowDiffCallback
import strings.StringUtils
import zenralio.app.R
import zenralio.shared.ui.calraria.celladapter.CellAdapter
import zenralio.shared.ui.calraria.celladapter.ITableCell
import calraria.CalraRiaBinder
import calraria.CalraRiaFragmentLogic
import utils.ViewInflater

class ScreenerListAdapter(
    private val logic: CalraRiaFragmentLogic,
    private val listener: RowClickListener
) : ListAdapter<IScreenerListItem, ScreenerListAdapter.BaseScreenerViewHolder>(ScreenerRowDiffCallback) {

    /**
     * Holders are inner classes, so all of them pass this one pool to their cell recyclers; the
     * cap of 100 default-type cells lets rows scrolled off screen give their cell views to new
     * rows.
     */
    private val recycledViewPool = RecyclerView.RecycledViewPool().apply {
        setMaxRecycledViews(ITableCell.ItemType.DEFAULT.id, 100)
    }

    /**
     * Only SCREENER_ROW items are bound, and any other type keeps its inflated layout untouched;
     * the casts hold because getItemViewType returns the same id that made onCreateViewHolder
     * build a ScreenerRowViewHolder.
     */
    fun bindItem(holder: BaseScreenerViewHolder, position: Int) {
        val item = getItem(position)
        when (item.itemType) {
            IScreenerListItem.ItemType.SCREENER_ROW -> (holder as ScreenerRowViewHolder).bind(item as ScreenerRow)
            else -> {}
        }
    }

    /**
     * Unknown view types fall back to a screener row holder, but bindItem still binds it only when
     * the item's type is SCREENER_ROW.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseScreenerViewHolder {
        return when (viewType) {
            IScreenerListItem.ItemType.SCREENER_ROW.id -> ScreenerRowViewHolder(parent)
            IScreenerListItem.ItemType.GFIS_ROW.id -> GfisRowViewHolder(parent)
            else -> ScreenerRowViewHolder(parent)
        }
    }

    override fun getItemViewType(position: Int): Int = getItem(position).itemType.id

    override fun onBindViewHolder(holder: BaseScreenerViewHolder, position: Int) {
        bindItem(holder, position)
    }

    inner class ScreenerRowViewHolder(parent: ViewGroup) :
        BaseScreenerViewHolder(parent, R.layout.table_row_with_contract_description) {
        private val cellsRecycler: RecyclerView = itemView.findViewById(R.id.rvRow)
        private val contractRecycler: RecyclerView = itemView.findViewById(R.id.rvContractDescription)
        private val divider: View = itemView.findViewById(R.id.divider)
        /**
         * Each holder owns its binder and adapters and wires them once in init, so rebinding to
         * another row only swaps data.
         */
        private val tableHelper = CalraRiaBinder()
        private val cellAdapter: CellAdapter = CellAdapter(listener, itemView.context)
        /**
         * The inflate uses the outer parent, and bindViewHolder casts each item to String, so only
         * the row's description string may be given to this adapter.
         */
        private val contractAdapter = FullScreenItemAdapter(
            createViewHolder = { _ ->
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.contract_details_full_screen_row_view_holder, parent, false)
                ContractDescriptionViewHolder(view)
            },
            bindViewHolder = { holder, item ->
                (holder as ContractDescriptionViewHolder).contentView.text = item as String
            })

        init {
            tableHelper.bindTableRows(
                recyclerView = cellsRecycler,
                listAdapter = cellAdapter,
                calraRiaFragmentLogic = logic,
                sharedViewPool = recycledViewPool
            )
            tableHelper.bindFullScreenRows(contractRecycler, contractAdapter, logic)
            // On non-tablet layouts the divider keeps the margin from its layout.
            if (logic.tableConfig.isTablet) {
                // sets the margin of divider equal to horizontal padding
                val params = divider.layoutParams as ViewGroup.MarginLayoutParams
                params.marginStart = AndroidResources.getDimensionPixels(R.dimen.screener_horizontal_padding)
                divider.layoutParams = params
            }
        }

        /**
         * submitIfChanged receives the row id before the new cells are submitted. The click
         * listener is replaced on each bind, so a recycled holder reports the current row's id.
         */
        fun bind(item: ScreenerRow) {
            tableHelper.submitIfChanged(item.id, cellAdapter)
            cellAdapter.submitList(item.cells)

            itemView.setOnClickListener { view -> onItemClick(item, view) }

            // The description recycler is hidden whenever StringUtils.isEmpty reports the
            // description empty. When the description is null, the adapter keeps its previous
            // text, but that text stays hidden.
            contractRecycler.visibility =
                if (StringUtils.isEmpty(item.contractDescription)) View.GONE else View.VISIBLE

            item.contractDescription?.let {
                contractAdapter.setFullScreenItem(it)
            }
        }

        private fun onItemClick(item: ScreenerRow, view: View) {
            listener.onRecordSelected(item.id)
        }

        inner class ContractDescriptionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val contentView: TextView = itemView.findViewById(R.id.tvContent)
        }
    }

    inner class GfisRowViewHolder(parent: ViewGroup) :
        BaseScreenerViewHolder(parent, R.layout.gfis_row_selvetro_v2)

    /**
     * One object handles both row taps and the cell events that CellAdapter raises, since
     * CellAdapter is built with this listener.
     */
    interface RowClickListener : zenralio.shared.ui.calraria.celladapter.CellAdapter.Listener {
        fun onRecordSelected(rowId: String)
    }

    /**
     * Inflates layoutRes into parent through ViewInflater, and subclasses only choose the layout.
     */
    abstract inner class BaseScreenerViewHolder(parent: ViewGroup, layoutRes: Int) :
        RecyclerView.ViewHolder(ViewInflater.inflate(parent, layoutRes))
}
