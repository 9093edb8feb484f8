package zenralio.activity.tradelaunchpad

import androidx.recyclerview.widget.DiffUtil

/**
 * Counters are the same item when they count the same thing; separators when they have the same
 * id. The contents are the same when the items are equal.
 */
object TradePageCounterDiffCallback : DiffUtil.ItemCallback<TradePageCounterColumn>() {

    override fun areItemsTheSame(oldItem: TradePageCounterColumn, newItem: TradePageCounterColumn): Boolean =
        when {
            oldItem is TradePageCounter && newItem is TradePageCounter -> oldItem.type == newItem.type
            oldItem is TradePageCounterSeparator && newItem is TradePageCounterSeparator -> oldItem.id == newItem.id
            else -> false
        }

    override fun areContentsTheSame(oldItem: TradePageCounterColumn, newItem: TradePageCounterColumn): Boolean =
        oldItem == newItem
}
