/*
 * Subclass of NestedScrollableHost that reports horizontal scrolling as always possible and leaves
 * every other orientation to the parent class's check.
 */
package zenralio.shared.ui

import android.content.Context
import androidx.viewpager2.widget.ViewPager2

class NestedScrollableHostChild(context: Context) : NestedScrollableHost(context) {
    override fun canScroll(orientation: Int, delta: Float): Boolean {
        if (orientation == ViewPager2.ORIENTATION_HORIZONTAL) return true
        return super.canScroll(orientation, delta)
    }
}
