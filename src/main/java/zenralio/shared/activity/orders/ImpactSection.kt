package zenralio.shared.activity.orders

import android.view.View
import android.widget.TextView
import ic.OrderPreviewRequest
import zenralio.app.R
import zenralio.shared.util.BaseUIUtil

/**
 * The order's impact in the order preview: its value, commission and total as the server's
 * preview gives them, in the preview's currency. Hidden while there is no valid preview.
 */
class ImpactSection(root: View, private val section: View) {
    private val m_value: TextView = root.findViewById(R.id.impact_order_value)
    private val m_commission: TextView = root.findViewById(R.id.impact_commission)
    private val m_total: TextView = root.findViewById(R.id.impact_total)

    fun update(data: OrderPreviewRequest.OrderPreviewData?) {
        val shown = data != null && data.isValid()
        BaseUIUtil.setVisible(section, shown)
        if (!shown) return
        m_value.text = withCurrency(data!!.orderValue(), data.currency())
        m_commission.text = withCurrency(data.commission(), data.currency())
        m_total.text = withCurrency(data.total(), data.currency())
    }

    private fun withCurrency(amount: String?, currency: String?): String =
        if (amount == null) "" else if (currency == null) amount else "$amount $currency"
}
