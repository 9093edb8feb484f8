package app.pricepanel

import android.view.View
import android.widget.TextView
import zenralio.app.R
import zenralio.shared.util.BaseUIUtil
import control.Record

/**
 * The full price panel: the simplified panel's label, last price and info icon, plus the snapshot
 * price, which the simplified panel does not show.
 */
class PricePanelFullView(pricePanelView: View) : PricePanel by PricePanelView(pricePanelView) {
    val snapshotPriceField: TextView = pricePanelView.findViewById(R.id.snapshotPriceField)

    override fun bindSnapshot(snapshotRecord: Record) {
        snapshotPriceField.text = PricePanel.PricePanelFormatter.formatPrice(this, snapshotRecord)
        BaseUIUtil.setVisibleOrGone(snapshotPriceField, true)
    }
}
