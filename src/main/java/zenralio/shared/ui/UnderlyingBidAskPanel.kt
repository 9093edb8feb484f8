/*
 * Extends the underlying price panel with a bid and ask row. bindContent first lets the parent
 * bind the record, then fills the bid and ask price, size and label views. The whole bid/ask group
 * is shown when the record has a bid or an ask display text and is set to GONE when both are null.
 * The views are found once at construction, and allPanelViews groups them so that they can be
 * shown or hidden together.
 */
package zenralio.shared.ui

import android.view.View
import android.widget.TextView
import zenralio.shared.util.BaseUIUtil
import control.Record
import app.resources.ids.ViewIds
import strings.StringUtils

open class UnderlyingBidAskPanel
(pricePanel: View, record: Record) : UnderlyingPricePanel(pricePanel, record) {
    //1<< internal fields
    private val bidPriceText = pricePanel.findViewById<TextView>(ViewIds.underlying_bid_price)
    private val bidSizeText = pricePanel.findViewById<TextView>(ViewIds.underlying_bid_size)
    private val bidLabel = pricePanel.findViewById<TextView>(ViewIds.underlying_bid_label)
    private val askPriceText = pricePanel.findViewById<TextView>(ViewIds.underlying_ask_price)
    private val askSizeText = pricePanel.findViewById<TextView>(ViewIds.underlying_ask_size)
    private val askLabel = pricePanel.findViewById<TextView>(ViewIds.underlying_ask_label)
    private val allPanelViews: Array<View?> = arrayOf(
        bidPriceText, bidSizeText, bidLabel,
        askPriceText, askSizeText, askLabel,
        pricePanel.findViewById(ViewIds.underlying_ask_panel),
        pricePanel.findViewById(ViewIds.underlying_ask_label)
    )
    //>>1 internal fields

    //1<< internal methods
    private fun setPanelVisibility(visibility: Int) {
        // Only touch all panel views when the bid price view is not yet in the target visibility
        if (bidPriceText.visibility != visibility) {
            // Because bidPriceText stands in for the whole group, its visibility should change
            // only through this method, or the other views can fall out of step.
            for (view in allPanelViews) {
                // Null entries, from ids absent in this layout, are skipped.
                if (view != null) {
                    view.visibility = visibility
                }
            }
        }
    }
    //>>1 internal methods

    override fun getLogTag(): String {
        return "UnderlyingBidAskPanel"
    }

    override fun bindContent(record: Record, idxToRefresh: Int) {
        super.bindContent(record, idxToRefresh)
        bindBidAsk(record)
    }

    private fun bindBidAsk(record: Record) {
        // Example: a bid text with a null ask still shows the group, and the ask views are then
        // filled from the null ask text.
        val showBidAskInPanel = record.bidDisplayText() != null || record.askDisplayText() != null
        if (showBidAskInPanel) {
            setPanelVisibility(View.VISIBLE)
            val formattedBid = BaseUIUtil.formatPips(record.bidDisplayText(), record.baseCount)
            // The bid size slot shows the record's listingExchange() value without formatting; the
            // ask size slot likewise shows portfolioValue().
            val formattedBidSize = record.listingExchange()
            bidPriceText.text = formattedBid
            bidSizeText.text = formattedBidSize
            // The label appears if either the price or the size text is non-empty. For example, an
            // empty bid price with a non-empty size still shows the bid label.
            val showBidLabel = StringUtils.isNotEmpty(formattedBid) || StringUtils.isNotEmpty(formattedBidSize)
            BaseUIUtil.setVisibleOrInvisible(bidLabel, showBidLabel)
            val formattedAsk = BaseUIUtil.formatPips(record.askDisplayText(), record.baseCount)
            val formattedAskSize = record.portfolioValue()
            askPriceText.text = formattedAsk
            askSizeText.text = formattedAskSize
            val showAskLabel = StringUtils.isNotEmpty(formattedAsk) || StringUtils.isNotEmpty(formattedAskSize)
            // The ask label uses INVISIBLE rather than GONE, so it keeps its space when empty.
            askLabel.visibility = if (showAskLabel) View.VISIBLE else View.INVISIBLE
        } else {
            // With neither bid nor ask text, every view in the group is hidden and the old texts
            // stay in place.
            setPanelVisibility(View.GONE)
        }
    }
}
