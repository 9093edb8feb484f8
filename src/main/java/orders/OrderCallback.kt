/*
 * Receives an order's result. onRejected has an empty default, so implementers may leave it out.
 */
package orders

interface OrderCallback {
    fun onOrderResult(result: OrderResult)
    fun onRejected(reason: String) {}
}
