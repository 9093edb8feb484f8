/*
 * Groups a contract key and side with optional order details. The short constructor leaves
 * flagsHolder, closePosition, orderId and orderType null.
 */
package orders

import marketdata.IntFlags as FlagsHolder
import org.json.JSONObject

data class OrderRulesParams(
        val conidEx: String,
        val side: Char,
        val preset: JSONObject?,
        val flagsHolder: FlagsHolder?,
        val closePosition: Boolean?,
        val orderId: Long?,
        val orderType: String?,
        val swapConidex: String?
) {
    constructor(conidEx: String, side: Char, preset: JSONObject? = null, swapConidex: String? = null) : this (conidEx, side, preset, null, null, null, null, swapConidex)
}
