/*
 * Passes an execution id, trade time and subscription key to TradeDetailsProcessor and answers
 * getFields with fifteen trade columns.
 */
package app.orders.rows

import zenralio.activity.trades.TradeDetailsProcessor
import zenralio.shared.activity.base.BaseSubscription
import marketdata.ColumnIds
import marketdata.IntFlags

class TradeExecutionActivity(execId: String, tradeTime: String, subscriptionKey: BaseSubscription.SubscriptionKey) : TradeDetailsProcessor(execId, tradeTime, subscriptionKey) {

    /**
     * Built once per instance; getFields returns this same IntFlags object on every call.
     */
    val tradeRow: IntFlags = IntFlags(
            ColumnIds.TRADE_COLUMN_1,
            ColumnIds.TRADE_COLUMN_2,
            ColumnIds.TRADE_COLUMN_3,
            ColumnIds.TRADE_COLUMN_4,
            ColumnIds.TRADE_COLUMN_5,
            ColumnIds.TRADE_COLUMN_6,
            ColumnIds.TRADE_COLUMN_7,
            ColumnIds.TRADE_COLUMN_8,
            ColumnIds.TRADE_COLUMN_9,
            ColumnIds.TRADE_COLUMN_10,
            ColumnIds.TRADE_COLUMN_11,
            ColumnIds.TRADE_COLUMN_12,
            ColumnIds.TRADE_COLUMN_13,
            ColumnIds.TRADE_COLUMN_14,
            ColumnIds.TRADE_COLUMN_15
        )

    override
    fun getFields(): IntFlags = tradeRow
}
