/*
 * Builds the string the web app receives on a quantity change; quantity 5 gives
 * {"action":"user_input","data":{"user_action":"quantity_change","context":{"quantity":5}}}.
 */
package gardenor

import org.json.JSONObject

abstract class QuantityMessages {


        companion object {

            @JvmStatic
            fun quantityChangeMessage(quantity: Int): String {
                return JSONObject()
                        .put("action", "user_input")
                        .put("data",
                                JSONObject()
                                        .put("user_action", "quantity_change")
                                        .put("context", JSONObject().put("quantity", quantity))
                        ).toString()
            }
        }

}
