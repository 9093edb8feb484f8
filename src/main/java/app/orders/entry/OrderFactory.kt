/*
 * Turns order form data into order requests in two ways: a regular order whose type token decides
 * which price fields are parsed, and a swap order with fixed type, side and option. Both stamp the
 * request with the current time in milliseconds as a string and parse quantity with
 * BaseUIUtil.parseDoubleOrZero. Prices that are not used or do not parse are passed as
 * Double.MAX_VALUE.
 */
package app.orders.entry

import zenralio.shared.activity.orders.OrderDataParcelable
import zenralio.shared.util.BaseUIUtil
import orders.OrderOption
import orders.OrderRequest
import orders.OrderTypeToken
import strings.StringUtils
import utils.Logger
import utils.NumberUtils

/** Builds [OrderRequest] objects from [OrderDataParcelable]. */
abstract class OrderFactory {
    companion object {

        fun createOrder(
            orderData: OrderDataParcelable,
            conid: String?,
            side: Char,
            isManualOrEntry: Boolean,
        ): OrderRequest {
            // An id that Logger.isInvalidId rejects is dropped to null before setOrderId.
            val id = orderData.orderId().let { if (it != null && Logger.isInvalidId(it)) null else it }
            // This holds the quantity text, which is parsed further down.
            val modelId = orderData.quantity()
            val replaceId = orderData.replaceId()
            // parseBoolean is true only for "true" in any letter case, so "yes" gives false; a
            // null bracketTp throws at the !!.
            val isBracketTp = java.lang.Boolean.parseBoolean(orderData.bracketTp()!!)
            val typeTok = OrderTypeToken.fromCode(orderData.orderType())
            // The price is read only when the type has one. Bidi marks are stripped before the
            // lenient parse, so "12.5" gives 12.5, while text that does not parse gives
            // Double.MAX_VALUE.
            val priceCap =
                if (typeTok.hasPrice()) NumberUtils.parseDoubleLenient(BaseUIUtil.stripBidiMarks(orderData.price()))?.toDouble()
                    ?: Double.MAX_VALUE
                else Double.MAX_VALUE
            val auxPrice =
                if (typeTok.hasAuxPrice()) NumberUtils.parseDoubleLenient(BaseUIUtil.stripBidiMarks(orderData.auxPrice()))?.toDouble()
                    ?: Double.MAX_VALUE
                else Double.MAX_VALUE
            // Kotlin's String.toBoolean is true only for "true" ignoring case; a null value stays
            // null.
            val zeroOutPosition = orderData.zeroOutPosition()?.toBoolean()
            val quantity = BaseUIUtil.parseDoubleOrZero(modelId)
            val timestamp = System.currentTimeMillis().toString()
            // The order id is set after creation because create does not take it.
            return OrderRequest.create(
                orderData.accountId(), conid, quantity, null, null, null, typeTok, side, priceCap, auxPrice,
                timestamp, null, replaceId, isManualOrEntry, isBracketTp, null, zeroOutPosition,
                orderData.isInCash()
            ).also { it.setOrderId(id) }
        }

        /**
         * Uses type SWAP, side 'S', the default option code and Double.MAX_VALUE for both prices,
         * whatever the form data hold.
         */
        fun createSwapOrder(
            orderData: OrderDataParcelable,
            conid: String?,
            swapDstConidEx: String?,
        ): OrderRequest {
            val order = OrderRequest.create(
                orderData.accountId(), conid, BaseUIUtil.parseDoubleOrZero(orderData.quantity()),
                null, null, null,
                OrderTypeToken.SWAP, 'S',
                Double.MAX_VALUE, Double.MAX_VALUE,
                System.currentTimeMillis().toString(),
                null, OrderOption.DEFAULT.code(), false, null, null, false, false
            )
            // A missing target only logs an error; the order is still returned, without a conidEx.
            if (StringUtils.isNotEmpty(swapDstConidEx))
                order.setConidEx(swapDstConidEx)
            else Logger.error("Trying to create Swap order, but target conidEx is missing.")
            return order
        }
    }
}
