package zenralio.shared.activity.orders.oe2

import orders.Order
import orders.OrderTypeToken

/** The order types the impact ticket describes in words (its order-type decoration). */
enum class Oe2OrderType(val token: OrderTypeToken) {
    MARKET(OrderTypeToken.MARKET),
    LIMIT(OrderTypeToken.LIMIT),
    STOP(OrderTypeToken.STOP);

    /** The icon of the ticket's order-type decoration. */
    fun getIconResource(context: android.content.Context): Int = zenralio.app.R.drawable.impact_oe_order_type_icon

    companion object {
        /** The type of an order, or null for a type the ticket doesn't describe. */
        @JvmStatic
        fun from(order: Order): Oe2OrderType? = entries.firstOrNull { it.token.getKey() == order.getToken()?.getKey() }
    }
}
