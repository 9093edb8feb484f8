/*
 * Lays the staged orders out between two fixed rows: position 0 is the group type, positions 1 to
 * rows.size hold the orders (row i at position i + 1), and the last position holds the buy and
 * sell buttons. The group type and the primary order id are read from OcaManager on each bind.
 * Edits, discards, the add buttons and the explanation sheet go to the Host. A type change is
 * written to OcaManager here and then reported through onGroupTypeUpdated.
 */
package zenralio.activity.orders.oca

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.resources.AndroidResources
import app.resources.ids.LayoutIds
import app.resources.ids.StringIds
import app.resources.ids.ViewIds
import control.AppConfig
import control.PositionEventType
import oca.OcaChildOrder
import oca.OcaManager
import strings.StringUtils
import utils.KeyboardUtils
import zenralio.app.R
import zenralio.shared.util.BaseUIUtil

/**
 * The rows of the one-cancels-another screen: the group's type (a tap switches it, a long tap
 * explains it), one row per staged order (a tap edits it, a long tap discards it; the primary
 * order is not discarded here), and the buttons that add a buy or a sell order to the group.
 */
class OcaAdapter(private val host: Host) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface Host {
        fun onGroupTypeUpdated()
        /**
         * requiredSide is 'B' from the buy button or 'S' from the sell button of the last row.
         */
        fun openOcaChildOrderScreen(requiredSide: Char)
        fun editOcaChildOrder(childOrder: OcaChildOrder)
        fun openFyiDialog(title: Int, body: Int)
        fun discardOcaChildOrder(childOrder: OcaChildOrder)
    }

    /**
     * Starts empty, so the list first shows just the group row and the buttons (itemCount 2).
     */
    private var rows: List<OcaChildOrder> = emptyList()

    fun setRows(rows: List<OcaChildOrder>) {
        this.rows = rows
        // The whole list is replaced, so every order position may have moved and all rows are
        // rebound.
        notifyDataSetChanged()
    }

    /** The contract's data changed: its rows are shown again. */
    fun updateExchange(conidExch: String?) {
        // A null conidExch matches no row; otherwise each row whose contract's record key equals
        // it is rebound, at index + 1 because the group row comes first (a match at index 2
        // rebinds position 3).
        rows.forEachIndexed { index, order ->
            if (conidExch != null && conidExch == order.contract()?.recordKey()) {
                notifyItemChanged(index + 1)
            }
        }
    }

    /**
     * The two extra items are the group row and the button row.
     */
    override fun getItemCount(): Int = rows.size + 2

    /**
     * With no orders itemCount is 2, so position 1 is the button row, not an order.
     */
    override fun getItemViewType(position: Int): Int = when (position) {
        0 -> TYPE_GROUP
        itemCount - 1 -> TYPE_ADD
        else -> TYPE_ORDER
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val context = parent.context
        // Order rows come from a layout; the button row and the group row are built in code and
        // have no layout params of their own.
        val view: View = when (viewType) {
            TYPE_ORDER -> LayoutInflater.from(context).inflate(LayoutIds.ocaStagedOrderRow, parent, false)
            TYPE_ADD -> LinearLayout(context).apply {
                orientation = LinearLayout.HORIZONTAL
                addView(Button(context).apply {
                    setText(R.string.ATTACH_OCA_BUY)
                    setOnClickListener { host.openOcaChildOrderScreen('B') }
                })
                addView(Button(context).apply {
                    setText(R.string.ATTACH_OCA_SELL)
                    setOnClickListener { host.openOcaChildOrderScreen('S') }
                })
            }
            else -> TextView(context)
        }
        view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // A plain holder: binding looks up the row's views by id on each bind.
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The button row has nothing to bind; its listeners were set when it was created.
        when (getItemViewType(position)) {
            TYPE_GROUP -> bindGroup(holder.itemView as TextView)
            TYPE_ORDER -> bindOrder(holder.itemView, rows[position - 1])
        }
    }

    private fun bindGroup(view: TextView) {
        val type = OcaManager.instance().stagedGroupType()
        // CancelWithBlock is the one type with isCancelOnFill, so the three types get three names.
        val name = if (type.isCancelOnFill) StringIds.ocaCancelOnFill
            else if (type == OneCancelsAnotherGroupType.ReduceOnFillWBlock) StringIds.ocaNotFilledWithBlock
            else StringIds.ocaNotFilled
        view.text = AndroidResources.getString(name)
        view.setOnClickListener {
            val types = OneCancelsAnotherGroupType.entries
            // Cycles in declaration order and wraps: from ReduceOnFillWOBlock (index 2) the next
            // index is (2 + 1) % 3 = 0, CancelWithBlock.
            OcaManager.instance().setStagedGroupType(types[(types.indexOf(type) + 1) % types.size])
            // The listener holds the type read at bind time, so the row is rebound to refresh both
            // its label and that captured type.
            notifyItemChanged(0)
            host.onGroupTypeUpdated()
        }
        view.setOnLongClickListener {
            // The sheet reuses the row's label as its title; both reduce types share one body
            // text.
            host.openFyiDialog(name, if (type.isCancelOnFill) StringIds.ocaFooterCancelOnFill else StringIds.ocaFooterReduceOnFill)
            true
        }
    }

    private fun bindOrder(view: View, order: OcaChildOrder) {
        val context = view.context
        // Null when the order has no contract.
        val record = order.contract()?.let { AppConfig.instance().getRecord(it.recordKey()) }
        // The contract's own symbol wins; the record's title is the fallback when the contract has
        // none.
        view.findViewById<TextView>(ViewIds.ocaRowContract)?.text = KeyboardUtils.formatContractTitle(
            order.contract()?.contractInfo?.symbol ?: KeyboardUtils.contractTitle(record), if (record != null) BaseUIUtil.getRecordDisplayText(context, record) else null)
        view.findViewById<TextView>(ViewIds.ocaRowSide)?.text = KeyboardUtils.formatSide(
            context, order.quantityText(), order.orderRequest()?.let { PositionEventType.fromCode(it.side()) })
        view.findViewById<TextView>(ViewIds.ocaRowDescription)?.let {
            it.text = order.description()
            BaseUIUtil.setVisibleOrGone(it, StringUtils.isNotEmpty(order.description()))
        }
        view.setOnClickListener { host.editOcaChildOrder(order) }
        // Decided at bind time, against the primary order id that OcaManager holds then.
        val primary = order.localId() == OcaManager.instance().primaryOrderId()
        view.setOnLongClickListener {
            if (!primary) {
                host.discardOcaChildOrder(order)
            }
            // For the primary order the long tap returns false, so it is left unconsumed and
            // nothing is discarded.
            !primary
        }
    }

    companion object {
        private const val TYPE_GROUP = 0
        private const val TYPE_ORDER = 1
        private const val TYPE_ADD = 2
    }
}
