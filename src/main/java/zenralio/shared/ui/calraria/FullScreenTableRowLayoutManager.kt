package zenralio.shared.ui.calraria

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import calraria.CalraRiaFragmentLogic

/**
 * Lays out a row that spans the visible table width, such as a message row between table rows. It
 * does not follow the table's horizontal scroll, so an item with a match_parent width gets the
 * row's width.
 */
class FullScreenTableRowLayoutManager(
    calraRiaFragmentLogic: CalraRiaFragmentLogic,
    context: Context
) : LinearLayoutManager(context, HORIZONTAL, false) {

    override fun canScrollHorizontally(): Boolean = false
}
