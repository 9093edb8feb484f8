/*
 * Binds SelectableContractItem rows into the selectable_item layout. Each row's check box is
 * ticked from the item, and a row tap sends the item's id to the listener. The DiffUtil callback
 * matches rows by id and redraws a row when the two items are not equal.
 */
package zenralio.activity.briteza

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import zenralio.app.R

/** The rows of the contract selector: a check box, the symbol and exchange, the company name. */
class BriteZaAdapter(private val listener: BriteZaListener) :
    ListAdapter<SelectableContractItem, BriteZaAdapter.ItemViewHolder>(DIFF) {

    /** Hears a tap on a row (the row's id). */
    interface BriteZaListener {
        fun onContractClick(id: String)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder =
        ItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.selectable_item, parent, false))

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    inner class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val checkBox: CheckBox = view.findViewById(R.id.checkbox)
        private val title: TextView = view.findViewById(R.id.title)

        fun bind(item: SelectableContractItem) {
            checkBox.isChecked = item.isSelected
            // Null parts are dropped at each level. Symbol ABC and exchange XYZ give "ABC XYZ",
            // and a company name goes on a second line. With no company name there is one line;
            // with neither symbol nor exchange the first line is empty.
            title.text = listOfNotNull(listOfNotNull(item.symbol, item.exchange).joinToString(" "), item.companyName)
                .joinToString("\n")
            itemView.setOnClickListener { listener.onContractClick(item.id) }
        }
    }

    private companion object {
        val DIFF = object : DiffUtil.ItemCallback<SelectableContractItem>() {
            override fun areItemsTheSame(a: SelectableContractItem, b: SelectableContractItem) = a.id == b.id
            override fun areContentsTheSame(a: SelectableContractItem, b: SelectableContractItem) = a == b
        }
    }
}
