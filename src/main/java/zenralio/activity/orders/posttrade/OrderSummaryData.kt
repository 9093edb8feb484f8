package zenralio.activity.orders.posttrade

import orders.OrderStatusRecord
import utils.NumberUtils

/** The rows of an order's summary on the post-trade page: each row's label and how it reads the order. */
enum class OrderSummaryData(val label: String) {
    SIDE("Side") {
        override fun getValueFromOrderRecord(order: OrderStatusRecord): String? = when (order.side()) {
            'B' -> "Buy"
            'S' -> "Sell"
            else -> null
        }
    },
    QUANTITY("Quantity") {
        override fun getValueFromOrderRecord(order: OrderStatusRecord): String? = order.size()?.let { NumberUtils.formatNumber(it) }
    },
    ORDER_TYPE("Order type") {
        override fun getValueFromOrderRecord(order: OrderStatusRecord): String? = order.orderType()
    },
    LIMIT_PRICE("Limit price") {
        override fun getValueFromOrderRecord(order: OrderStatusRecord): String? = order.limitPrice?.let { NumberUtils.formatNumber(it) }
    },
    STOP_PRICE("Stop price") {
        override fun getValueFromOrderRecord(order: OrderStatusRecord): String? = order.stopPrice
    },
    TIME_IN_FORCE("Time in force") {
        override fun getValueFromOrderRecord(order: OrderStatusRecord): String? = order.timeInForce()
    },
    ACCOUNT("Account") {
        override fun getValueFromOrderRecord(order: OrderStatusRecord): String? = order.account()
    };

    /** The row's value for the order, or null/empty when the order has none. */
    abstract fun getValueFromOrderRecord(order: OrderStatusRecord): String?
}
