/*
 * Shows trade page counters and separators in a RecyclerView, diffing lists with
 * TradePageCounterDiffCallback. The view type is each item's columnId: the counter id gets a
 * CounterViewHolder, and any other id gets a separator. A counter holder has an inline layout and
 * a stacked layout and shows one of them based on the item's style. A click on either layout
 * reports the type of the item it last bound to the optional click listener.
 */
package zenralio.activity.tradelaunchpad

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import zenralio.app.R
import utils.inflate

class TradePageCounterAdapter(
    private val presenter: TradePageCounterClickListener?
) : ListAdapter<TradePageCounterColumn, TradePageCounterAdapter.BaseViewHolder>(TradePageCounterDiffCallback) {
    /**
     * Click listeners are set once here, and later binds only change which layout is visible and
     * what it says.
     */
    class CounterViewHolder(parent: ViewGroup, onTradePageCounterClicked: (TradePageCounterType) -> Unit) :
        BaseViewHolder(parent, R.layout.trade_page_counter_item_counter) {
        private val dashboardContainer: ViewGroup = itemView.findViewById(R.id.tradePageCounterContainerInline)
        private val tvCount: TextView = itemView.findViewById(R.id.tvCountInline)
        private val tvName: TextView = itemView.findViewById(R.id.tvNameInline)

        private val tipcardContainer: ViewGroup = itemView.findViewById(R.id.tradePageCounterContainerStacked)
        private val tvCountStacked: TextView = itemView.findViewById(R.id.tvCountStacked)
        private val tvNameStacked: TextView = itemView.findViewById(R.id.tvNameStacked)
        /**
         * Set on each bind so the listeners created in init report the current item; before the
         * first bind it is null and clicks are ignored.
         */
        private var currentType: TradePageCounterType? = null

        init {
            dashboardContainer.setOnClickListener {
                currentType?.let { onTradePageCounterClicked(it) }
            }
            tipcardContainer.setOnClickListener {
                currentType?.let { onTradePageCounterClicked(it) }
            }
        }

        fun bind(item: TradePageCounter) {
            // Only one of the two layouts is shown, depending on the item's style
            if (item.isInline()) {
                dashboardContainer.visibility = View.VISIBLE
                tipcardContainer.visibility = View.GONE
                setLabels(tvCount, tvName, item)
            } else {
                tipcardContainer.visibility = View.VISIBLE
                dashboardContainer.visibility = View.GONE
                setLabels(tvCountStacked, tvNameStacked, item)
            }
            currentType = item.type
        }

        private fun setLabels(
            countView: TextView,
            nameView: TextView,
            item: TradePageCounter
        ) {
            countView.text = item.countText
            nameView.text = item.nameText
        }
    }

    class SeparatorViewHolder(parent: ViewGroup) :
        BaseViewHolder(parent, R.layout.trade_page_counter_item_separator)

    abstract class BaseViewHolder(parent: ViewGroup, layoutRes: Int) :
        RecyclerView.ViewHolder(parent.inflate(layoutRes))

    private fun bindItem(
        holder: BaseViewHolder,
        position: Int
    ) {
        val item = getItem(position)
        /**
         * Separators carry no data; the cast assumes only TradePageCounter items map to the
         * counter view type.
         */
        when (holder) {
            is SeparatorViewHolder -> {}
            is CounterViewHolder -> holder.bind(item as TradePageCounter)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        // Without a listener the counters are shown but clicks do nothing
        val onTradePageCounterClicked = presenter?.let {
        { type: TradePageCounterType ->
            it.onTradePageCounterClicked(type)
        }
        } ?: { _: TradePageCounterType -> }
        // Any view type other than the counter id falls back to a separator, so unknown columns
        // render as separators instead of failing.
        return when (viewType) {
            TradePageCounterColumn.Type.TradePageCounter.id -> CounterViewHolder(parent, onTradePageCounterClicked)
            TradePageCounterColumn.Type.Separator.id -> SeparatorViewHolder(parent)
            else -> SeparatorViewHolder(parent)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // columnId doubles as the view type and must match a TradePageCounterColumn.Type id to get
        // a counter holder.
        return getItem(position).columnId
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        bindItem(holder, position)
    }

}
