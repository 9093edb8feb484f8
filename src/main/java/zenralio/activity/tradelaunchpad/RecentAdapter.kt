/*
 * Reuses the portfolio's recent-list adapter on the trade launchpad. Only the inflated row layout
 * differs.
 */
package zenralio.activity.tradelaunchpad

import android.content.Context
import android.view.ViewGroup
import zenralio.activity.portfolio.RecentListAdapter
import zenralio.activity.portfolio.RecurringPortfolioSubscription
import zenralio.app.R
import utils.inflateView

/** The trade launchpad's row of recently viewed (or most active) instruments. */
class RecentAdapter(sub: RecurringPortfolioSubscription, context: Context) : RecentListAdapter(sub, context) {
    /**
     * Every view type gets the launchpad's row layout, and each holder is tied back to this
     * adapter.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(parent.inflateView(R.layout.tws_trade_launchpad_recent_item), this)
}
