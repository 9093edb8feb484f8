/*
 * Flattens five separate collections into one row list and draws every row with the same
 * selectable_item layout, telling the kinds apart by class in bind. Each mutator changes its own
 * collection and then calls rebuild, which lays out each heading followed by its values, then the
 * grouping switches, then the actions, and redraws everything. Value checks live in m_selected and
 * switch checks live in the stored switch objects, so the sheet reads both back through
 * selectedOptions and selectedGroups when it closes.
 */
package zenralio.activity.trades.filtertrades

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import zenralio.app.R

/**
 * The rows of the trades filter sheet: per filter type its heading and its values (checkable),
 * then the grouping switches, then the extra actions. Running an action calls onOptionClicked
 * (the sheet closes).
 */
class FilterAdapter(private val onOptionClicked: () -> Unit) : RecyclerView.Adapter<FilterAdapter.RowHolder>() {

    private val m_types = ArrayList<FilterListItem.FilterTypeItem>()
    private val m_values = ArrayList<FilterTradesViewModel.TradeFilter>()
    /**
     * TradeFilter is a data class, so a value and type equal to a checked one count as the same
     * entry; the linked set keeps click order and holds each value once.
     */
    private val m_selected = LinkedHashSet<FilterTradesViewModel.TradeFilter>()
    private val m_groups = ArrayList<FilterListItem.FilterGroupItem>()
    private val m_options = ArrayList<FilterListItem.FilterOptionItem>()
    private val m_rows = ArrayList<Any>()

    fun addGroup(type: FilterListItem.FilterTypeItem) {
        if (!m_types.contains(type)) {
            m_types.add(type)
            rebuild()
        }
    }

    fun setFilterList(values: List<FilterTradesViewModel.TradeFilter>) {
        m_values.clear()
        m_values.addAll(values)
        // Headings whose type has no value in the new list are dropped so no empty section shows;
        // e.g. new values holding only SIDE entries remove an earlier SEC_TYPE heading. Headings
        // are never added here, only through addGroup.
        m_types.retainAll { type -> values.any { it.tradeFilterType == type.type } }
        rebuild()
    }

    fun setSelection(selection: List<FilterTradesViewModel.TradeFilter>) {
        m_selected.clear()
        m_selected.addAll(selection)
        rebuild()
    }

    fun addGroups(group: FilterListItem.FilterGroupItem) {
        val index = m_groups.indexOfFirst { it.id == group.id }
        // Matching by id keeps one switch per id at its first position; storing a copy means taps
        // flip the adapter's own switch, not the object the caller passed.
        if (index >= 0) m_groups[index] = group.copy() else m_groups.add(group.copy())
        rebuild()
    }

    fun addOption(option: FilterListItem.FilterOptionItem) {
        // Actions are matched by title because FilterOptionItem is not a data class and has no
        // value equality.
        if (m_options.none { it.title == option.title }) {
            m_options.add(option)
            rebuild()
        }
    }

    /**
     * A copy, so later taps do not change the set the caller holds.
     */
    fun selectedOptions(): Set<FilterTradesViewModel.TradeFilter> = LinkedHashSet(m_selected)

    fun selectedGroups(): List<FilterListItem.FilterGroupItem> = ArrayList(m_groups)

    private fun rebuild() {
        m_rows.clear()
        for (type in m_types) {
            m_rows.add(type)
            // Values whose type has no heading in m_types stay in m_values but are never shown.
            m_values.filter { it.tradeFilterType == type.type }.forEach { m_rows.add(it) }
        }
        m_rows.addAll(m_groups)
        m_rows.addAll(m_options)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = m_rows.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowHolder =
        RowHolder(LayoutInflater.from(parent.context).inflate(R.layout.selectable_item, parent, false))

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        holder.bind(m_rows[position])
    }

    inner class RowHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val title: TextView = view.findViewById(R.id.title)
        private val checkbox: CheckBox = view.findViewById(R.id.checkbox)

        fun bind(row: Any) {
            title.setTypeface(null, if (row is FilterListItem.FilterTypeItem) Typeface.BOLD else Typeface.NORMAL)
            // Holders are reused, so the previous row's listener is cleared first; heading rows
            // stay unclickable.
            itemView.setOnClickListener(null)
            when (row) {
                is FilterListItem.FilterTypeItem -> {
                    checkbox.visibility = View.GONE
                    title.text = row.type.title
                }
                is FilterTradesViewModel.TradeFilter -> {
                    checkbox.visibility = View.VISIBLE
                    checkbox.isChecked = m_selected.contains(row)
                    title.text = row.value
                    itemView.setOnClickListener {
                        // remove returns false when the value was not checked, and then it is
                        // added; only this checkbox is redrawn, no rebuild.
                        if (!m_selected.remove(row)) m_selected.add(row)
                        checkbox.isChecked = m_selected.contains(row)
                    }
                }
                is FilterListItem.FilterGroupItem -> {
                    checkbox.visibility = View.VISIBLE
                    checkbox.isChecked = row.checked
                    title.text = row.title
                    itemView.setOnClickListener {
                        row.checked = !row.checked
                        checkbox.isChecked = row.checked
                    }
                }
                is FilterListItem.FilterOptionItem -> {
                    checkbox.visibility = View.GONE
                    title.text = row.title
                    title.setCompoundDrawablesRelativeWithIntrinsicBounds(row.iconResId, 0, 0, 0)
                    itemView.setOnClickListener {
                        row.action.invoke()
                        onOptionClicked.invoke()
                    }
                }
            }
            // A recycled holder may still carry an action's icon, so other row kinds clear it.
            if (row !is FilterListItem.FilterOptionItem) {
                title.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
            }
        }
    }
}
