/*
 * Shows SelectableItem objects as checkbox rows in a RecyclerView, diffing lists with
 * SelectableItem.ItemDiffCallback. Ticking a box or tapping a row writes the choice straight into
 * the item's isSelected and restyles the row. A row whose item is neither selected nor selectable
 * is greyed out and its checkbox is made non-clickable. Tapping such a row shows a snackbar
 * instead of toggling it.
 */
package app.selectable

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import zenralio.app.R
import zenralio.shared.ui.SelectableItem
import zenralio.shared.util.BaseUIUtil
import app.resources.AndroidResources

class SelectableItemAdapter() : ListAdapter<SelectableItem, RecyclerView.ViewHolder>(SelectableItem.ItemDiffCallback) {

    /**
     * Created from the first parent's context and reused for every later view holder.
     */
    private var inflater: LayoutInflater? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.context)
        }
        val view = inflater!!.inflate(R.layout.selectable_item, parent, false)
        return ItemViewHolder(view)
    }

    fun bindViewHolder(holder: ItemViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only ItemViewHolder is ever created here, so the cast holds for every holder this
        // adapter binds.
        bindViewHolder(holder as ItemViewHolder, position)
    }


    inner class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val container: View = view
        private val checkBox: CheckBox = itemView.findViewById(R.id.checkbox)
        private val titleView: TextView = itemView.findViewById(R.id.title)
        // Set once the item can no longer be toggled
        private var limitReached: Boolean = false
        /**
         * Captured before any greying so applyState can restore the original look with a fresh
         * drawable; a view with no background goes back to none.
         */
        private val defaultBackground = itemView.background?.constantState

        init {
            checkBox.setOnCheckedChangeListener() { buttonView, isChecked ->
                onCheckedChanged(buttonView, isChecked)
            }

            itemView.setOnClickListener { itemView ->
                onItemClicked(itemView)
            }
        }

        private fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            // NO_POSITION means the holder has no current item, so the change is dropped rather
            // than applied to some other item.
            var adapterPosition: Int = bindingAdapterPosition
            if (adapterPosition != RecyclerView.NO_POSITION) {
                var item: SelectableItem = this@SelectableItemAdapter.getItem(adapterPosition)
                item.isSelected = isChecked
                applyState(item)
            }
        }

        private fun onItemClicked(itemView: View) {
            if (!limitReached) {
                // Setting the checkbox fires onCheckedChanged, which updates the item and its
                // styling; the click handler does nothing else.
                checkBox.isChecked = !checkBox.isChecked
            } else {
                BaseUIUtil.showSnackbarWithText(
                    itemView.getContext(),
                    itemView,
                    AndroidResources.getString(R.string.WATCHLIST_FULL),
                    false
                )
            }
        }

        fun bind(item: SelectableItem) {
            // The checked-change listener also fires for this assignment when the value changes,
            // so it runs before the title is set.
            checkBox.isChecked = item.isSelected
            titleView.setText(item.title)
            applyState(item)
        }

        // Greys out an unselected item that can't be selected any more
        fun applyState(item: SelectableItem) {
            // A selected item keeps the normal look even when not selectable, so it can still be
            // unticked.
            if (!item.isSelectable && !item.isSelected) {
                limitReached = true
                checkBox.isClickable = !limitReached
                itemView.setBackgroundColor(BaseUIUtil.getColorFromView(itemView, R.attr.fg_disabled))
            } else {
                limitReached = false
                checkBox.isClickable = !limitReached
                itemView.background = defaultBackground?.newDrawable()
            }
        }
    }
}
