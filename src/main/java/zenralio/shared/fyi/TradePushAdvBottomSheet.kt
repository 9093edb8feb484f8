/*
 * Shows the trade push advert as a bottom sheet, reusing FracSharesHelpBottomSheet with its own
 * title and body. The companion records each show point in a static set, so a point shows at most
 * once while that set lives.
 */
package zenralio.shared.fyi

import androidx.fragment.app.FragmentActivity
import zenralio.activity.base.BaseActivity
import zenralio.activity.orders.FracSharesHelpBottomSheet
import zenralio.app.R

/** The advert for trade push notifications: shown once per show point on the screen in front. */
class TradePushAdvBottomSheet : FracSharesHelpBottomSheet() {
    override val titleRes: Int get() = R.string.TRADE_PUSH_ADV_TITLE
    override val bodyRes: Int get() = R.string.TRADE_PUSH_ADV_TEXT

    companion object {
        private val shownPoints = HashSet<TradePushAdvShowPoint>()

        @JvmStatic
        fun showIfNeeded(point: TradePushAdvShowPoint) {
            // Without a FragmentActivity in front it returns before recording the point, so a
            // later call can still show it.
            val activity = BaseActivity.currentActivity() as? FragmentActivity ?: return
            if (shownPoints.add(point)) {
                TradePushAdvBottomSheet().show(activity.supportFragmentManager, "TradePushAdv_" + point.name)
            }
        }
    }
}
