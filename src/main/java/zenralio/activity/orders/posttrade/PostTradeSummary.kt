package zenralio.activity.orders.posttrade

/**
 * What the classic post-trade page shows of its orders: whether it follows a one-cancels-another
 * group, each order's summary (the page's own order first) and the orders' statuses.
 */
data class PostTradeSummary(
    val isOcaGroup: Boolean,
    val orders: List<OrderSummary>,
    val statuses: List<String>
)
