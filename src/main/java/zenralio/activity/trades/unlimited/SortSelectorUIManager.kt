/*
 * Binds a sort pill to two LiveData sources and a click listener. The sort type's title fills the
 * pill's text. The trade rows enable the pill only while there is at least one row, so an empty or
 * null list disables it.
 */
package zenralio.activity.trades.unlimited

import android.view.View
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import zenralio.activity.trades.sortselect.SortSelectBottomSheetDialogFragment

/**
 * The sort pill of the unlimited trades list: shows the sort type; usable once there are trades.
 */
class SortSelectorUIManager(root: View, pillId: Int, textId: Int) {
    private val m_pill: View = root.findViewById(pillId)
    private val m_text: TextView = root.findViewById(textId)

    fun setOnPillClickListener(listener: () -> Unit) = m_pill.setOnClickListener { listener() }

    fun bind(
        owner: LifecycleOwner,
        sortType: LiveData<SortSelectBottomSheetDialogFragment.SortType>,
        trades: LiveData<List<IUnlimitedTradeItem>>
    ) {
        // A null sort type clears the text instead of leaving the previous title.
        sortType.observe(owner) { m_text.text = it?.title ?: "" }
        trades.observe(owner) { m_pill.isEnabled = !it.isNullOrEmpty() }
    }
}
