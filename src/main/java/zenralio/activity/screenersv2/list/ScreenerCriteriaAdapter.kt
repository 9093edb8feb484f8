/*
 * Shows screener criteria as a row of Material chips and sends chip taps to a Listener.
 * getItemViewType and onCreateViewHolder map each item's type id to a holder. onBindViewHolder
 * then binds only the criteria pills, because the add pill sets itself up once when its holder is
 * created. The decoration added in init reads currentList at call time, so its spacing follows
 * each list update.
 */
package zenralio.activity.screenersv2.list

import android.content.res.ColorStateList
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import zenralio.app.R
import zenralio.shared.util.BaseUIUtil
import com.google.android.material.chip.Chip
import decoration.SpacingItemDecoration
import diff.ItemDiffCallback
import app.resources.AndroidResources
import utils.inflate

class ScreenerCriteriaAdapter(
  recyclerView: RecyclerView,
  val listener: Listener
) : ListAdapter<IScreenerCriteriaPillItem, ScreenerCriteriaAdapter.PillHolder>(ItemDiffCallback) {

  interface Listener {

    /**
     * add is false for a tap on the chip body and true for a tap on its close icon.
     */
    fun onCriteriaToggled(criteriaId : String, add : Boolean)

    fun onAddCriteria()
  }

  init {
    recyclerView.addItemDecoration(
      SpacingItemDecoration(
        object : SpacingItemDecoration.SpacingProvider {
          // Resolved once, when the decoration object is built.
          val navSpacing = AndroidResources.getDimensionPixels(R.dimen.nav_s)

          // No spacing after the last pill.
          override fun spacingAfter(i : Int): Int {
            // With three pills, indices 0 and 1 get navSpacing and index 2 gets 0.
            return when(i) {
              currentList.size-1 -> 0
              else -> navSpacing
            }
          }
        },
        this,
        recyclerView
      )
    )
  }

  fun bindItem(holder: PillHolder, position: Int) {
    val item = currentList[position]
    when(item.getItemType()) {
      // The cast holds because onCreateViewHolder creates a CriteriaHolder for the CRITERIA type
      // id.
      IScreenerCriteriaPillItem.ItemType.CRITERIA ->
        (holder as CriteriaHolder).bindCriteria(item as CriteriaPillItem)
      else -> {}
    }
  }

  override fun onCreateViewHolder(parent: ViewGroup,viewType: Int): PillHolder {
    return when(viewType) {
      IScreenerCriteriaPillItem.ItemType.ADD_CRITERIA.id ->
        AddCriteriaHolder(parent)
      IScreenerCriteriaPillItem.ItemType.CRITERIA.id ->
        CriteriaHolder(parent)
      else -> AddCriteriaHolder(parent)
    }
  }

  override fun getItemViewType(position: Int): Int {
    // The returned id is the key that onCreateViewHolder matches.
    return currentList[position].getItemType().id
  }

  override fun onBindViewHolder(holder : PillHolder, position : Int) {
    bindItem(holder, position)
  }

  /**
   * Inflates the given layout into parent; subclasses cast its root to Chip.
   */
  inner abstract class PillHolder(parent: ViewGroup,chip: Int) : RecyclerView.ViewHolder(parent.inflate(chip))

  inner class CriteriaHolder(chip : ViewGroup) : PillHolder(chip, R.layout.screener_criteria_chip) {

    fun bindCriteria(item : CriteriaPillItem) {
      (itemView as Chip).apply {
        text = item.label()
        setOnClickListener { onChipClick(item, it) }
        setOnCloseIconClickListener { onCloseIconClick(item, it) }
      }
    }

    private fun onChipClick(item: CriteriaPillItem, view : View) {
      listener.onCriteriaToggled(item.id, false)
    }

    private fun onCloseIconClick(item: CriteriaPillItem, view : View) {
      listener.onCriteriaToggled(item.id, true)
    }

  }

  inner class AddCriteriaHolder(parent: ViewGroup) : PillHolder(parent, R.layout.screener_criteria_chip) {

    /**
     * Set up once here, since nothing on this pill depends on the bound item; it shares the
     * criteria chip layout but hides the close icon.
     */
    init {
      (itemView as Chip).apply {
        setOnClickListener { onAddClick(it) }
        text = AndroidResources.getString(R.string.ADD_CRITERIA)
        isCloseIconVisible = false
        chipIcon = AppCompatResources.getDrawable(context, R.drawable.circle_plus)
        chipIconTint = ColorStateList.valueOf(BaseUIUtil.getCachedColor(context, R.attr.colorAccent))
      }
    }

    private fun onAddClick(view : View) {
      listener.onAddCriteria()
    }

  }

}
