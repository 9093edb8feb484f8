/*
 * Shows one chip per applied filter with only its value as text. The adapter owns nothing but the
 * list it shows; removal and reset go to the listener, and the chips change only when
 * submitFilters is called again.
 */
package zenralio.activity.trades.unlimited

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import zenralio.activity.trades.filtertrades.FilterTradesViewModel
import zenralio.app.R

/**
 * The chips of the filters applied to the unlimited trades list; a chip's click removes its filter.
 */
class FiltersAdapter(private val listener: UnlimitedTradeFilterListener) : RecyclerView.Adapter<FiltersAdapter.ChipHolder>() {

    private val m_filters = ArrayList<FilterTradesViewModel.TradeFilter>()

    /**
     * Replaces the whole list and redraws every chip.
     */
    fun submitFilters(filters: List<FilterTradesViewModel.TradeFilter>) {
        m_filters.clear()
        m_filters.addAll(filters)
        notifyDataSetChanged()
    }

    /** Removes every filter. */
    fun clearAll() {
        listener.resetFilters()
    }

    override fun getItemCount(): Int = m_filters.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChipHolder =
        ChipHolder(LayoutInflater.from(parent.context).inflate(R.layout.unlimited_trades_filter_chip, parent, false))

    override fun onBindViewHolder(holder: ChipHolder, position: Int) {
        val filter = m_filters[position]
        holder.text.text = filter.value
        // The click removes the filter bound at this position, captured when the chip was bound.
        holder.itemView.setOnClickListener { listener.removeFilter(filter) }
    }

    class ChipHolder(view: View) : RecyclerView.ViewHolder(view) {
        val text: TextView = view.findViewById(R.id.filter_chip_text)
    }
}
