/*
 * Shows a list of selectable screeners, each drawn as a name with an optional three-dot icon.
 * Selection state comes from each SelectableScreenerItem. The adapter only paints that state and
 * forwards a tap to the SelectionListener as the item id. Text colors are resolved once for the
 * adapter and shared by every holder, while background drawables are loaded per holder.
 */
package zenralio.activity.screenersv2.list

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.screener.state.ScreenerItemDiffCallback
import app.screener.state.SelectableScreenerItem
import zenralio.app.R
import zenralio.shared.util.BaseUIUtil

class SelectableScreenerAdapter(context: Context, private val listener: SelectionListener) :
    ListAdapter<SelectableScreenerItem, SelectableScreenerAdapter.SelectableScreenerViewHolder>(ScreenerItemDiffCallback) {

    private val inflater = LayoutInflater.from(context)
    /**
     * Both colors are read from theme attributes of the constructor's context at creation and are
     * not refreshed afterwards.
     */
    private val accentColor = BaseUIUtil.getCachedColor(context, R.attr.colorAccent)
    private val primaryTextColor = BaseUIUtil.getCachedColor(context, R.attr.fg_primary)

    fun bindItem(holder: SelectableScreenerViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectableScreenerViewHolder {
        return SelectableScreenerViewHolder(parent)
    }

    override fun onBindViewHolder(holder: SelectableScreenerViewHolder, position: Int) {
        bindItem(holder, position)
    }

    inner class SelectableScreenerViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
        inflater.inflate(
            R.layout.selectable_screener_item, parent, /* attachToRoot */false
        )
    ) {
        val valueView: TextView = itemView.findViewById(R.id.tvValue)
        val menuIcon: ImageView = itemView.findViewById(R.id.ivThreeDot)
        /**
         * Both backgrounds are loaded once per holder, and bind only switches between them.
         */
        val selectedBackground: Drawable? = AppCompatResources.getDrawable(
            itemView.context, R.drawable.ripple_background_rounded_4dp_color_accent_10_percent
        )
        val defaultBackground: Drawable? = AppCompatResources.getDrawable(
            itemView.context, R.drawable.ripple_background_rounded_4dp_bg_level_1_content
        )

        private fun onItemClick(item: SelectableScreenerItem, view: View) {
            listener.onItemSelected(item.id)
        }

        /**
         * Every visual property is set in both branches, so a recycled holder never keeps the
         * previous item's look. For example, a selected item gets selectedBackground, accent text
         * and an accent icon tint, while an unselected item gets defaultBackground and primary
         * text color.
         */
        fun bind(item: SelectableScreenerItem) {
            itemView.background = if (item.isSelected) selectedBackground else defaultBackground
            itemView.setOnClickListener { view -> onItemClick(item, view) }
            val textColor = if (item.isSelected) accentColor else primaryTextColor
            valueView.setTextColor(textColor)
            valueView.text = item.name
            menuIcon.visibility = if (item.showThreeDotIcon) View.VISIBLE else View.GONE
            // The icon tint follows the text color even while the icon is hidden.
            menuIcon.imageTintList = ColorStateList.valueOf(textColor)
        }
    }

    interface SelectionListener {
        fun onItemSelected(screenerId: String)
    }
}
