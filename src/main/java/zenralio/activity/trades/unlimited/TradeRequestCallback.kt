/*
 * Connects the trade data service's listener to an UnlimitedTradesSubscription. On success, it
 * packs the page of trades, the moreToLoad and overload flags, the paging id, the date range and
 * the account into a TradeListResult. Both outcomes reach the subscription's TradeRequestHandler
 * through subscription.post, together with the request id, so the handler can match each reply to
 * the request that caused it.
 */
package zenralio.activity.trades.unlimited

import java.util.Date

import ws.services.AggTradeDataService

class TradeRequestCallback(
    private val subscription: UnlimitedTradesSubscription,
    private val handler: UnlimitedTradesSubscription.TradeRequestHandler
) : AggTradeDataService.TradeDataListener {

    override fun onSuccess(
        requestId: String,
        from: Date,
        to: Date,
        listOfTrades: MutableList<TradeRecent>,
        moreToLoad: Boolean,
        isRefresh: Boolean,
        isOverloaded: Boolean,
        lastId: String?,
        tradeMeta: MutableMap<String, MutableList<String>>?,
        accountIdForReq: String
    ) {
        val result = UnlimitedTradesSubscription.TradeListResult(
            trades = listOfTrades,
            moreToLoad = moreToLoad,
            isOverloaded = isOverloaded,
            lastId = lastId,
            dateFrom = from,
            dateTo = to,
            accountIdForReq = accountIdForReq
        )

        // Handling is deferred through subscription.post instead of running inside the service
        // callback.
        subscription.post {
            handler.handleSuccess(requestId, result)
        }
    }

    override fun onError(
        requestId: String,
        from: Date,
        to: Date,
        message: String?,
        isRefresh: Boolean,
        accountIdForReq: String
    ) {
        // The message goes only to the log; the handler receives just the request id, so it cannot
        // tell failures apart by message.
        subscription.logger().log(".requestTrades.onError message=$message", true)
        subscription.post {
            handler.handleError(requestId)
        }
    }
}
