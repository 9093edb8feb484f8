/*
 * Reacts to a loaded trade list by updating the list container's visibility and then rebuilding
 * the fragment's filters.
 */
package zenralio.activity.trades.unlimited

import android.view.View

internal class TradeListVisibilityHandler(
    private val subscription: UnlimitedTradesSubscription,
    private val fragment: UnlimitedTradesFragment
){

    fun onTradesLoaded(tradeRecentList: List<BaseLogic>) {
        // The container changes only after a successful request; in any other state it keeps its
        // current visibility.
        if (subscription.requestState().value == UnlimitedTradesSubscription.RequestState.SUCCEEDED) {
            fragment.m_tradeListContainer.visibility =
                if (tradeRecentList.isNotEmpty()) View.VISIBLE else View.GONE
        }

        // Filters are rebuilt on every load, whatever the request state.
        fragment.setupFilters()
    }
}
