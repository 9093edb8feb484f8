package zenralio.activity.trades.sortselect

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import trades.TradeSortMethod
import zenralio.app.R
import zenralio.shared.ui.TwsBottomSheetDialogFragment

/**
 * The sort sheet of the unlimited trades list: one row a sort type, the current one checked; a
 * pick goes to the callback and closes the sheet.
 */
class SortSelectBottomSheetDialogFragment : TwsBottomSheetDialogFragment() {

    /** The orders of the unlimited trades list, named as the classic list names them. */
    enum class SortType(val method: TradeSortMethod) {
        MOST_RECENT(TradeSortMethod.MOST_RECENT),
        SYMBOL_ASCENDING(TradeSortMethod.ALPHABETICAL_SYMBOL),
        SYMBOL_DESCENDING(TradeSortMethod.ALPHABETICAL_SYMBOL_REVERSED);

        val title: String get() = method.sortName
    }

    private var m_current: SortType? = null
    private var m_callback: ((SortType) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The callback is not kept over a restart of the screen: a restored sheet closes.
        if (m_callback == null) {
            dismissAllowingStateLoss()
        }
    }

    override fun onCreateViewGuarded(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.trades_sort_bottom_sheet, container, false)
        val items = view.findViewById<ViewGroup>(R.id.sort_items_container)
        for (type in SortType.values()) {
            val row = inflater.inflate(R.layout.trades_sort_item, items, false)
            row.findViewById<TextView>(R.id.sort_name).text = type.title
            row.findViewById<RadioButton>(R.id.sort_radio_button).isChecked = type == m_current
            row.setOnClickListener {
                m_callback?.invoke(type)
                dismiss()
            }
            items.addView(row)
        }
        return view
    }

    companion object {
        const val TAG = "SORT_SELECT_BOTTOM_SHEET_DIALOG_FRAGMENT"

        fun show(fragmentManager: FragmentManager, current: SortType?, callback: (SortType) -> Unit) {
            if (fragmentManager.findFragmentByTag(TAG) == null) {
                SortSelectBottomSheetDialogFragment().apply {
                    m_current = current
                    m_callback = callback
                }.show(fragmentManager, TAG)
            }
        }
    }
}
