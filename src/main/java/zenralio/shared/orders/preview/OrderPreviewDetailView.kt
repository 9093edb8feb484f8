package zenralio.shared.orders.preview

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import app.orders.entry.OrderEntryController
import orders.OrderTypeToken
import zenralio.app.R

/**
 * The order as the preview sheet shows it: what is bought or sold (the ticket's header line),
 * the quantity, the order type and its price.
 */
class OrderPreviewDetailView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private fun text(id: Int): TextView = findViewById(id)

    fun bindOrder(controller: OrderEntryController) {
        val data = controller.orderData
        text(R.id.order_preview_description).text =
            controller.symbolInfo?.buildDisplayText(controller.rules, controller.getRecord(), context)
                ?: controller.symbol ?: controller.conid
        text(R.id.order_preview_quantity).text = data?.quantity()
        val type = OrderTypeToken.fromCode(data?.orderType())
        text(R.id.order_preview_order_type).text = type.displayName()
        text(R.id.order_preview_price).text = if (type.hasPrice()) data?.price() else null
    }

    /** A swap: the quantity of the held contract that goes into the target contract (named by its record's symbol). */
    fun bindSwapOrder(controller: OrderEntryController) {
        text(R.id.order_preview_description).text =
            context.getString(R.string.order_preview_swap_description,
                controller.symbol ?: controller.conid,
                control.AppConfig.instance().findRecord(controller.swapTargetConid)?.getSymbol() ?: controller.swapTargetConid)
        text(R.id.order_preview_quantity).text = controller.orderData?.quantity()
        text(R.id.order_preview_order_type).text = OrderTypeToken.SWAP.displayName()
        text(R.id.order_preview_price).text = null
    }
}
