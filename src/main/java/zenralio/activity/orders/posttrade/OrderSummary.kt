package zenralio.activity.orders.posttrade

/** One order on the post-trade page: its id, status, contract description and label/value rows. */
data class OrderSummary(
    val id: String,
    val status: String,
    val description: CharSequence,
    val data: List<Pair<String, String>>
)
