/*
 * Feeds IUnlimitedTradeItem rows to a RecyclerView. Each item's itemType id picks the row layout
 * and holder, and binding casts the item to the matching concrete type. DIFF decides which rows
 * changed between lists. A scroll listener records the latest scroll state, and every date-header
 * binder that is created is kept so the lifecycle observer can reach it on resume.
 */
package zenralio.activity.trades.unlimited

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import zenralio.activity.trades.TradeDetailsActivity
import zenralio.app.R

/**
 * The rows of the unlimited trades list: account headers, day headers (with the day's P&L) and
 * trades; a trade opens its details. While the user scrolls, the fragment holds new lists back
 * (isUserScrolling). Day headers show their P&L masked again when the list's screen comes back.
 */
class UnlimitedTradesAdapter(
    private val subscription: UnlimitedTradesSubscription,
    recyclerView: RecyclerView,
    lifecycle: Lifecycle
) : ListAdapter<IUnlimitedTradeItem, RecyclerView.ViewHolder>(DIFF) {

    /**
     * Last state reported by the scroll listener; starts idle until the first scroll event.
     */
    private var m_scrollState = RecyclerView.SCROLL_STATE_IDLE
    /**
     * Every date-header binder created so far, including ones the RecyclerView is currently
     * recycling; the set keeps each one once.
     */
    private val m_dateHolders = HashSet<DateHeaderViewHolder>()

    init {
        // A layout manager already set, for example from the layout XML, is kept.
        if (recyclerView.layoutManager == null) {
            recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        }
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                m_scrollState = newState
            }
        })
        lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                m_dateHolders.forEach { it.refreshPrivacy() }
            }
        })
    }

    /**
     * True only while a finger drags the list; a fling (settling) or idle state returns false.
     */
    fun isUserScrolling(): Boolean = m_scrollState == RecyclerView.SCROLL_STATE_DRAGGING

    /**
     * The view type equals the item type's id, so onCreateViewHolder can map it back to a layout.
     */
    override fun getItemViewType(position: Int): Int = getItem(position).itemType.id

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Any id other than the two header ids falls through to a trade row.
        return when (viewType) {
            IUnlimitedTradeItem.ItemType.DATE_HEADER.id ->
                DateRowHolder(inflater.inflate(R.layout.unlimited_trades_date_header, parent, false))
            IUnlimitedTradeItem.ItemType.ACCOUNT_HEADER.id ->
                AccountRowHolder(inflater.inflate(R.layout.unlimited_trades_account_header, parent, false))
            else -> TradeRowHolder(inflater.inflate(R.layout.trade_list_row, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        // The holder was created for this position's view type, so each cast matches the item it
        // is given.
        when (holder) {
            is DateRowHolder -> holder.binder.bindItem(item as DateHeaderItem)
            is AccountRowHolder -> holder.account.text = (item as AccountHeaderItem).accountCode
            is TradeRowHolder -> holder.bind(item as TradeRecent)
        }
    }

    private inner class DateRowHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The binder is registered as soon as the row holder is created.
         */
        val binder = DateHeaderViewHolder(view).also { m_dateHolders.add(it) }
    }

    private class AccountRowHolder(view: View) : RecyclerView.ViewHolder(view) {
        val account: TextView = view.findViewById(R.id.account_code)
    }

    private inner class TradeRowHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val symbol: TextView = view.findViewById(R.id.trade_symbol)
        private val side: TextView = view.findViewById(R.id.trade_side)
        private val quantity: TextView = view.findViewById(R.id.trade_quantity)
        private val price: TextView = view.findViewById(R.id.trade_price)
        private val time: TextView = view.findViewById(R.id.trade_time)

        /**
         * The click listener is set again on every bind, so a recycled row opens the trade it
         * currently shows.
         */
        fun bind(trade: TradeRecent) {
            val record = trade.record
            symbol.text = record.symbol() ?: ""
            side.text = record.side() ?: ""
            quantity.text = number(record.quantity())
            price.text = number(record.price())
            // Short time in the default locale and time zone, from the record's epoch
            // milliseconds; the date itself appears in the day header.
            time.text = java.text.DateFormat.getTimeInstance(java.text.DateFormat.SHORT).format(java.util.Date(record.time()))
            itemView.setOnClickListener {
                val intent = Intent(it.context, TradeDetailsActivity::class.java)
                // The trade's raw JSON and code description travel as extras to the details
                // screen.
                intent.putExtra("zenralio.trade.unlimited.json", trade.json())
                intent.putExtra("zenralio.trade.unlimited.code_desc", trade.codeDesc())
                it.context.startActivity(intent)
            }
        }

        /**
         * NaN shows as an empty cell. Otherwise trailing zeros are dropped without scientific
         * notation: 2.50 gives "2.5" and 100.0 gives "100".
         */
        private fun number(value: Double): String =
            if (value.isNaN()) "" else java.math.BigDecimal.valueOf(value).stripTrailingZeros().toPlainString()
    }

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<IUnlimitedTradeItem>() {
            // Same row when both the type and the id match; header ids carry "A:" and "D:"
            // prefixes.
            override fun areItemsTheSame(oldItem: IUnlimitedTradeItem, newItem: IUnlimitedTradeItem): Boolean =
                oldItem.itemType == newItem.itemType && oldItem.id == newItem.id

            // Relies on each item's equals; for trades that also compares the record JSON, so a
            // changed record rebinds its row.
            override fun areContentsTheSame(oldItem: IUnlimitedTradeItem, newItem: IUnlimitedTradeItem): Boolean =
                oldItem == newItem
        }
    }
}
