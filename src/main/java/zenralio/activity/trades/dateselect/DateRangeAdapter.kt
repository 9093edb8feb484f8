/*
 * Shows each pre-created date range as a tappable row with a single selection. Wrappers of type
 * SelectableRangeItem are submitted from outside and diffed through DateRangeDiffCallback. Binding
 * highlights the wrapper whose isSelected is true and records its position in selectedPosition. A
 * tap clears the previously recorded wrapper in place, marks the tapped one, rebinds both rows and
 * then passes the range to onClickCallback. When multiAccount is true, ranges whose
 * allowedForMultiAccount is false are greyed out and their rows disabled.
 */
package zenralio.activity.trades.dateselect

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import zenralio.activity.trades.dateselect.DateSelectBottomSheetDialogFragment.PreCreatedDateRange
import zenralio.app.R
import zenralio.shared.util.BaseUIUtil

class DateRangeAdapter(
    private val onClickCallback: (PreCreatedDateRange) -> Unit,
    private val multiAccount: Boolean
) : ListAdapter<DateRangeAdapter.SelectableRangeItem, DateRangeAdapter.DateRangeViewHolder>(
    SelectableRangeItem.DateRangeDiffCallback
) {
    /**
     * Created from the first parent's context and reused for every later row.
     */
    private lateinit var inflater: LayoutInflater
    /**
     * Adapter position of the highlighted row; null until a selected item is bound or a row is
     * tapped.
     */
    private var selectedPosition: Int? = null

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): DateRangeViewHolder {
        if (!(::inflater.isInitialized)) inflater = LayoutInflater.from(parent.context)
        val view: View = inflater.inflate(R.layout.selectable_item, parent, false)
        return DateRangeViewHolder(view)
    }

    override fun onBindViewHolder(
        holder: DateRangeViewHolder,
        position: Int
    ) {
        holder.bind(getItem(position))
    }

    inner class DateRangeViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

        private val titleView: TextView = itemView.findViewById(R.id.title)

        fun bind(item: SelectableRangeItem) {
            // The shared row layout has a checkbox that this list never shows.
            itemView.findViewById<CheckBox>(R.id.checkbox).visibility = View.GONE

            titleView.text = item.rangeItem.desc
            if (item.isSelected) {
                // Binding records the position too, so a preselected range is cleared by the first
                // tap on another row.
                selectedPosition = bindingAdapterPosition
                itemView.setBackgroundColor(
                    BaseUIUtil.getColorFromView(
                        itemView,
                        R.attr.bg_green_20
                    )
                )
            } else {
                itemView.background = AppCompatResources.getDrawable(
                    itemView.context, BaseUIUtil.getThemeResourceId(
                        itemView.context,
                        R.attr.selectableItemBackground
                    )
                )
            }

            itemView.setOnClickListener {
                val selectedItem = item.rangeItem
                // NO_POSITION is skipped so getItem is never called with -1.
                selectedPosition?.takeIf { it != RecyclerView.NO_POSITION }?.let { index ->
                    getItem(index)?.isSelected = false
                    notifyItemChanged(index)
                }
                // The wrapper is changed in place rather than resubmitted, so only the
                // notifyItemChanged calls make the rows redraw.
                item.isSelected = true
                selectedPosition = bindingAdapterPosition
                notifyItemChanged(bindingAdapterPosition)
                onClickCallback.invoke(selectedItem)
            }

            // False only on a multi-account screen showing a range not allowed there, e.g.
            // YearToDate with multiAccount true.
            val selectable: Boolean = !(multiAccount && !item.rangeItem.allowedForMultiAccount)

            titleView.setTextColor(
                BaseUIUtil.getColorFromView(
                    titleView,
                    if (selectable) R.attr.fg_primary else R.attr.fg_tertiary
                )
            )

            // A disabled row does not fire its click listener, so greyed-out ranges can't be
            // picked.
            itemView.isEnabled = selectable
        }

    }

    data class SelectableRangeItem(
        val rangeItem: PreCreatedDateRange,
        var isSelected: Boolean
    ) {

        override fun toString(): String {
            return "SelectablePreCreatedDateRangeWrapper(rangeItem=$rangeItem, isSelected=$isSelected)"
        }

        object DateRangeDiffCallback : DiffUtil.ItemCallback<SelectableRangeItem>() {

            override fun areContentsTheSame(oldItem: SelectableRangeItem, newItem: SelectableRangeItem): Boolean {
                // Enum constants are singletons, so identity comparison agrees with equality here.
                return oldItem.rangeItem === newItem.rangeItem && oldItem.isSelected == newItem.isSelected
            }

            override fun areItemsTheSame(oldItem: SelectableRangeItem, newItem: SelectableRangeItem): Boolean {
                return oldItem == newItem
            }
        }
    }
}
