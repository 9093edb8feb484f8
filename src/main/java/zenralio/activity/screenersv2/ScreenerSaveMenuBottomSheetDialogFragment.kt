/*
 * Shows a bottom sheet with two actions, adding to a watchlist and saving the screener. The chosen
 * action is reported to the parent fragment manager as a fragment result under TAG, carrying the
 * item's id. showFragment passes whether adding to a watchlist is allowed, and when it is not, the
 * sheet dims that row and makes it unclickable.
 */
package zenralio.activity.screenersv2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import zenralio.app.R
import zenralio.shared.ui.TwsBottomSheetDialogFragment
import zenralio.shared.util.BaseUIUtil

class ScreenerSaveMenuBottomSheetDialogFragment : TwsBottomSheetDialogFragment() {
  companion object {
    const val TAG = "ScreenerSaveMenuBottomSheetDialogFragment"
    const val ALLOW_ADD_TO_WATCHLIST = "ALLOW_ADD_TO_WATCHLIST"
    const val SCREENER_SAVE_MENU_ITEM_ID = "SCREENER_SAVE_MENU_ITEM_ID"

    fun showFragment(
      fragmentManager: FragmentManager,
      allowAddToWatchlist: Boolean
    ) {
      // we only allow one dialog fragment to be added at a time.
      if (fragmentManager.findFragmentByTag(TAG) != null) return

      ScreenerSaveMenuBottomSheetDialogFragment().apply {
        arguments = bundleOf(ALLOW_ADD_TO_WATCHLIST to allowAddToWatchlist)
      }.show(fragmentManager, TAG)
    }
  }

  override fun onCreateViewGuarded(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    return inflater.inflate(R.layout.screener_save_menu_bottom_sheet, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // requireArguments throws if the sheet was created without showFragment's bundle; a missing
    // key reads as false.
    val canAddToWatchlist = requireArguments().getBoolean(ALLOW_ADD_TO_WATCHLIST)
    val textColor = BaseUIUtil.getCachedColor(view.context, if(canAddToWatchlist) R.attr.fg_primary else R.attr.fg_tertiary)
    view.requireViewById<TextView>(R.id.tvAddToWatchlistTitle).setTextColor(textColor)
    view.requireViewById<TextView>(R.id.tvAddToWatchlistDescription).setTextColor(textColor)
    view.requireViewById<ViewGroup>(R.id.addToWatchlistContainer).apply {
      setOnClickListener {
        dismiss()
        // The sheet is dismissed before the result is sent; ScreenerSaveMenuItem.fromId maps the
        // id back to the menu item.
        parentFragmentManager.setFragmentResult(TAG, bundleOf(SCREENER_SAVE_MENU_ITEM_ID to ScreenerSaveMenuItem.ADD_TO_WATCHLIST.id))
      }
      // This must come after setOnClickListener, which itself makes the view clickable; when
      // adding is not allowed, it turns the row's clicks back off.
      isClickable = canAddToWatchlist
    }
    view.requireViewById<View>(R.id.saveScreenerContainer).apply {
      setOnClickListener {
        dismiss()
        parentFragmentManager.setFragmentResult(TAG, bundleOf(SCREENER_SAVE_MENU_ITEM_ID to ScreenerSaveMenuItem.SAVE_SCREENER.id))
      }
    }
  }
}
