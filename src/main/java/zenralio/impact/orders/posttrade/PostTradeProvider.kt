package zenralio.impact.orders.posttrade

import android.content.Context
import zenralio.activity.base.BaseActivity
import zenralio.shared.activity.base.BaseSubscription

/** The sheet that hosts the post-trade status page: its screen, its subscription and its closing. */
interface PostTradeProvider {
    fun activity(): BaseActivity

    fun context(): Context = activity()

    fun getSubscription(): BaseSubscription

    /** The page is done: the sheet closes. */
    fun onDismiss()
}
