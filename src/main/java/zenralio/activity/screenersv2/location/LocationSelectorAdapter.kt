/*
 * Shows the location choices as a flat list of rows, each with an indent, a checkbox and a label.
 * Rows come from the lists passed to submitList, and ListAdapter compares them with
 * LocationItemCallback. A tap does not change the checkbox itself. It only reports the row's code
 * to the listener, and the checkbox changes when a rebuilt list is submitted.
 */
package zenralio.activity.screenersv2.location

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.constraintlayout.widget.Guideline
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import zenralio.app.R
import app.resources.AndroidResources
import app.screener.LocationItemCallback
import utils.inflate

class LocationSelectorAdapter(
  private val listener: SelectionListener,
) : ListAdapter<UIScreenerLocationItem, LocationSelectorAdapter.LocationViewHolder>(
  LocationItemCallback,
) {

  /**
   * Read once per adapter and multiplied by each row's indentAmount. For example, with an inset of
   * 16 px, a depth-2 row starts its content 32 px in.
   */
  private val indentInset = AndroidResources.getDimensionPixels(
    R.dimen.screener_location_selector_item_inset,
  )

  override fun onBindViewHolder(holder: LocationViewHolder, position: Int) {
    // currentList is the list most recently applied through submitList, so position indexes the
    // rows now shown.
    val item = currentList[position]
    holder.bind(item)
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = LocationViewHolder(parent)

  interface SelectionListener {

    fun onLocationSelected(locationCode: String)
  }

  inner class LocationViewHolder(
    parent: ViewGroup,
  ) : RecyclerView.ViewHolder(
    parent.inflate(R.layout.screener_location_selector_item_view_holder),
  ) {

    private val guideline = itemView.requireViewById<Guideline>(R.id.guideLineStart)
    private val checkBox = itemView.requireViewById<CheckBox>(R.id.cbSelected)
    private val label = itemView.requireViewById<TextView>(R.id.tvLabel)

    fun bind(locationItem: UIScreenerLocationItem) {
      // Child locations are indented by their depth in the location tree.
      guideline.setGuidelineBegin(indentInset * locationItem.indentAmount)
      checkBox.isChecked = locationItem.isSelected
      label.text = locationItem.displayName
      // The click listener is set again on each bind, so a recycled holder reports the item it
      // currently shows, not an earlier one.
      itemView.setOnClickListener { view ->
        onItemClick(locationItem, view)
      }
    }

    private fun onItemClick(item: UIScreenerLocationItem, view: View) {
      listener.onLocationSelected(item.code)
    }
  }
}
