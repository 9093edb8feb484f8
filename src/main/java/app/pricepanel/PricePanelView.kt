/*
 * Simplified price panel: it binds the label, last-price text and info icon from the inflated
 * panel, formats all text through PricePanelFormatter, and ignores snapshots.
 */
package app.pricepanel

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.resources.AndroidResources
import zenralio.app.R
import control.Record

class PricePanelView(pricePanelView: View) : PricePanel {
    val priceLabel: TextView
    val lastPriceField: TextView
    val priceInfoIcon: ImageView

    init {
        this.priceLabel = pricePanelView.findViewById<TextView>(R.id.priceLabel)
        this.lastPriceField = pricePanelView.findViewById<TextView>(R.id.lastPriceField)
        this.priceInfoIcon = pricePanelView.findViewById<ImageView>(R.id.priceInfoIcon)
    }


    override fun setTitle(title: String?) {
        if (title != null) {
            // A null title leaves the current label text unchanged; otherwise the title is
            // followed by a space and the localized price suffix.
            priceLabel.setText(title + " " + AndroidResources.getString(R.string.IMPACT_PRICE_X))
        }
    }

    override fun formatValue(value: String?, currency: String?): CharSequence? {
        return PricePanel.PricePanelFormatter.formatText(this, value, currency)
    }

    override fun bindSnapshot(snapshotRecord: Record) {
    }


    override fun setOnPriceClick(onPriceClick: View.OnClickListener) {
        priceInfoIcon.setOnClickListener(onPriceClick)
    }

    fun formatRecord(record: Record): CharSequence {
        return PricePanel.PricePanelFormatter.formatPrice(this, record)
    }


    /**
     * A null record keeps the previously shown price text.
     */
    override fun updateFromRecord(record: Record?) {
        if (record != null) {
            lastPriceField.setText(formatRecord(record))
        }
    }
}
