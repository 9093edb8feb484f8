/*
 * Shows an order's filled value as a formatted amount in its row's text view, and loads the
 * editor's value from the context's filled amount. applyOrder acts only on an OrderDetails
 * preview. It finds the TextView through the item holder, turns the preview's filled value into a
 * Double and formats it with the rules and session data of the editor context. loadValue does not
 * use the preview: it reads the filled amount straight from the context.
 */
package app.order.entry

import android.view.View
import android.widget.TextView
import zenralio.app.R
import zenralio.shared.activity.orders.EditorRow as OrderEditorParams
import app.orders.editor.OrderEditorState
import orders.OrderPreview
import orders.OrderRulesResponse

class FilledValueOrderItem(
    orderEditorState: OrderEditorState?,
    params: OrderEditorParams?
) : OrderEntryEditor(orderEditorState, params) {
    override fun applyOrder(orderPreview: OrderPreview?) {
        if (orderPreview is OrderPreview.OrderDetails) {
            // With no item holder there is no view to update, so the text view stays null and the
            // final setText is skipped.
            val savedOrderItem = getItemHolder()
            val orderFilledValue = if (savedOrderItem != null) {
                val v: View? = savedOrderItem.getItemView()
                val r: Int = R.id.order_filled_value
                (v?.findViewById<View>(r) as TextView?)
            } else {
                null
            }
            val context: OrderEditorState = getContext()
            val rules: OrderRulesResponse = getRulesResponse()
            val filledValue: Double
            // The filled value may be a Double, another Number type or neither; a Long 5 becomes
            // 5.0, and null or a non-number becomes 0.0, so the formatter always gets a number.
            val itemValue = orderPreview?.getFilledValue()
            val valueDbl = itemValue as? Double
            if (valueDbl != null) {
                filledValue = valueDbl
            } else {
                val valueNum = itemValue as? Number
                if (valueNum != null) {
                    filledValue = valueNum.toDouble()
                } else {
                    filledValue = 0.0
                }
            }
            if (orderFilledValue != null) {
                orderFilledValue.setText(
                    OrderRulesResponse.formatAmountDisplay(
                        filledValue,
                        false,
                        rules.getSizeDisplay(),
                        context.getSession(),
                        orderPreview.getCurrency(),
                        orderPreview.isInCash(),
                        context.side(),
                        true,
                        rules.getDecimalFormat()
                    )
                )
            }
        }
    }

    override fun loadValue() {
        setValue(getContext().getFilledAmount())
    }
}
