/*
 * Contract for a price panel, plus a factory and shared formatting helpers that implementations
 * delegate to. The factory inflates one of two layouts, adds it to the container, and wraps the
 * view found by R.id.pricePanel. The formatter turns record values into direction-wrapped text, or
 * the N/A string when a value is empty.
 */
package app.pricepanel

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.resources.AndroidResources
import zenralio.app.R
import zenralio.shared.activity.orders.OrderUtils
import zenralio.shared.util.BaseUIUtil
import strings.StringUtils
import control.Record

interface PricePanel {

    fun setTitle(title: String?)

    fun formatValue(value: String?, currency: String?): CharSequence?

    fun bindSnapshot(snapshotRecord: Record)

    fun setOnPriceClick(onClickListener: View.OnClickListener)

    fun updateFromRecord(record: Record?)

    companion object Factory {
        // When relatedSecurity is true, the simplified layout backs a PricePanelView; otherwise
        // the full layout backs a PricePanelFullView. Both look up the panel by id in the whole
        // container after it is added.
        fun create(relatedSecurity: Boolean, context: Context?, pricePanelContainer: ViewGroup): PricePanel {
            if (relatedSecurity) {
                val inflater: View = LayoutInflater.from(context).inflate(R.layout.impact_price_panel_simplified, pricePanelContainer, false)
                pricePanelContainer.addView(inflater)
                return PricePanelView(pricePanelContainer.findViewById(R.id.pricePanel))
            }
            
            val inflater: View = LayoutInflater.from(context).inflate(R.layout.impact_price_panel, pricePanelContainer, false)
            pricePanelContainer.addView(inflater)
            return PricePanelFullView(pricePanelContainer.findViewById(R.id.pricePanel))
        }
        
    }

    object PricePanelFormatter {
        /**
         * The value from getLastPrice is formatted with a currency label when one exists. The
         * label comes from getSourceLabel and falls back to getCryptoBase only when the source
         * label is null, not when it is empty. That title is combined with a status code built
         * from the record and its company name, then wrapped for text direction. For example, a
         * null source label with an empty crypto base gives the plain last price as the title.
         */
        fun formatPrice(pricePanel: PricePanel, record: Record): CharSequence {
            val companyName = record.getLastPrice()
            return if (StringUtils.isNotEmpty(companyName)) {
                var label = record.getSourceLabel()
                if (label == null) {
                    label = record.getCryptoBase()
                }
                val title: CharSequence?
                if (StringUtils.isNotEmpty(label)) {
                    title = OrderUtils.formatCurrencyText(label, true, companyName, "")
                } else {
                    title = companyName
                }
                val labeledPrice = BaseUIUtil.getRecordStatusCode(record, record.getCompanyName(), false)
                BaseUIUtil.wrapTextForDirection(BaseUIUtil.formatLabelSpan(labeledPrice, title.toString()))
            } else {
                AndroidResources.getString(R.string.N_A)
            }
        }

        /**
         * An empty value gives N/A; a non-empty path is passed as the currency label to
         * formatCurrencyText; otherwise the value is used as is, and both cases are wrapped for
         * direction.
         */
        fun formatText(pricePanel: PricePanel, value: String?, path: String?): CharSequence {
            val result: CharSequence?
            if (StringUtils.isNotEmpty(value)) {
                if (StringUtils.isNotEmpty(path)) {
                    result = OrderUtils.formatCurrencyText(path, true, value, "")
                } else {
                    result = value
                }
                return BaseUIUtil.wrapTextForDirection(result)
            } else {
                return AndroidResources.getString(R.string.N_A)
            }
        }

        /**
         * For a title of "100" this returns " x 100" in left-to-right layouts and "100 x " in
         * right-to-left ones; an empty title gives an empty string.
         */
        fun formatQuantity(pricePanel: PricePanel, title: String?): String {
            if (StringUtils.isNotEmpty(title)) {
                if (BaseUIUtil.isRtl()) {
                    return "$title x "
                }
                return " x $title"
            }
            return ""
        }
    }
}
