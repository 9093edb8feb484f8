/*
 * Renders saved screeners in a RecyclerView list, diffing each submitted list with
 * SavedScreenerDiffCallback. Each row's view type is its item's itemType id, which
 * onCreateViewHolder and bindItem turn into a SavedScreenerViewHolder. Its bind shows the name and
 * a type icon, asks the listener for that screener's details and reports row taps to the listener
 * as open requests.
 */
package zenralio.activity.screenersv2.savedscreeners

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import zenralio.app.R

import screenerlist.SavedScreenerDiffCallback

import selvetro.ScreenerType

import utils.inflate

class SavedScreenerAdapter(private val listener: Listener) :
    ListAdapter<ISavedScreenerItem, SavedScreenerAdapter.BaseViewHolder>(SavedScreenerDiffCallback) {

    /*
      ViewHolders
    * */

    interface Listener {
        fun onScreenerOpen(id: String, name: String)
        /**
         * Called from bind, so it fires every time a row is bound, including when a recycled
         * holder is rebound during scrolling.
         */
        fun onScreenerDetailsRequested(screenerID: String)
    }

    /**
     * Builds itemView by inflating layoutID into parent; being inner lets subclasses reach the
     * adapter's listener.
     */
    inner abstract class BaseViewHolder(parent: ViewGroup, layoutID: Int) : RecyclerView.ViewHolder(parent.inflate(layoutID))

    inner class SavedScreenerViewHolder(parent: ViewGroup) :
        BaseViewHolder(parent, R.layout.saved_screener_view_holder) {

        private val icon: ImageView = itemView.findViewById(R.id.ivIcon)
        private val label: TextView = itemView.findViewById(R.id.tvLabel)

        fun bind(item: UISavedScreener) {
            listener.onScreenerDetailsRequested(item.id)
            itemView.setOnClickListener {
                listener.onScreenerOpen(item.id, item.name)
            }

            // INVISIBLE hides an UNKNOWN icon but keeps its space; STANDARD and MULTI_SORT pick a
            // drawable, and any other type throws IllegalArgumentException.
            val isUnknownType = item.screenerType == ScreenerType.UNKNOWN
            val visibility = if (isUnknownType) View.INVISIBLE else View.VISIBLE
            icon.visibility = visibility
            if (!isUnknownType) {
                icon.setImageResource(
                    when (item.screenerType) {
                        ScreenerType.STANDARD -> R.drawable.ic_scanner
                        ScreenerType.MULTI_SORT -> R.drawable.ic_multisort
                        else -> throw IllegalArgumentException()
                    }
                )
            }
            label.text = item.name
        }
    }

    /*
      RV Core
    * */

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        // Every view type, known or not, gets a SavedScreenerViewHolder.
        return when (viewType) {
            ISavedScreenerItem.ItemType.SAVED_SCREENER.id -> SavedScreenerViewHolder(parent)
            else -> SavedScreenerViewHolder(parent)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return getItem(position).itemType.id
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        bindItem(holder, position)
    }

    fun bindItem(holder: BaseViewHolder, position: Int) {
        val item = getItem(position)
        // Only SAVED_SCREENER items are bound, and the casts rely on such items being
        // UISavedScreener and on onCreateViewHolder having built a SavedScreenerViewHolder.
        when (item.itemType) {
            ISavedScreenerItem.ItemType.SAVED_SCREENER -> {
                (holder as SavedScreenerViewHolder).bind(item as UISavedScreener)
            }
            else -> {}
        }
    }
}
