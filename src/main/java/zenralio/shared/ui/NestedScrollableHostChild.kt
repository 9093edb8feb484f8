package zenralio.shared.ui

import android.content.Context

class NestedScrollableHostChild(context: Context) : NestedScrollableHost(context) {
    override fun canScroll(orientation: Int, delta: Float): Boolean {
        // Orientation 0 always reports scrollable. Other orientations defer to
        // NestedScrollableHost.
        if (orientation == 0) return true
        return super.canScroll(orientation, delta)
    }
}
