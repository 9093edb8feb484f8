/*
 * Builds the P&L and orders header of the contract details bottom sheet from a view model's P&L
 * snapshot, title mode, P&L mode and order counts. createView must run before any binding: it
 * looks up the views, hides the market-data views and observes the view model's P&L mode. Each
 * mode change is stored in pnlMode and triggers bindContent with the view model's current title
 * mode and snapshot. A tap on the P&L panel only writes the inverted mode back to the view model,
 * so the refresh goes through that observer. bindHeader separately chooses between a text orders
 * summary with inline status icons and a single status icon.
 */
package zenralio.activity.contractdetails4

import android.content.Context
import android.content.res.ColorStateList
import android.text.SpannableString
import android.text.style.ImageSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.Fragment
import zenralio.activity.contractdetails.BottomSheetToHeaderViewModel.OrderCounts
import zenralio.activity.contractdetails.BottomSheetToHeaderViewModel.PnLSnapshot
import zenralio.activity.contractdetails.BottomSheetToHeaderViewModel.TitleMode
import zenralio.activity.contractdetails.ContractDetailsPnLMode
import zenralio.activity.contractdetails.PnLFormatter
import zenralio.activity.orders.CompactOrderRowColumn.CompactOrderRowViewHolder
import zenralio.app.R
import zenralio.shared.ui.table.AdjustableTextView
import zenralio.shared.ui.table.CellValueFormatter
import zenralio.shared.util.BaseUIUtil
import app.resources.AndroidResources
import strings.StringUtils
import utils.KeyboardUtils

/**
 * P&L header section for the contract details bottom sheet.
 * Displays P&L, unrealized P&L, average price and market value, plus an orders summary.
 *
 * Tap the P&L panel to toggle absolute/percent.
 */
class ContractDetailsPnLHeader(
    parentFragment: Fragment,
    listener: ContractDetailsSection.SectionListener
) : ContractDetailsSection(parentFragment, listener) {
    private var pnlPanel: View? = null
    private var pnl: TextView? = null
    private var upnl: TextView? = null
    private var avgPrice: AdjustableTextView? = null
    private var orders: TextView? = null
    private var orderIndicator: ImageView? = null
    private var mktValue: TextView? = null
    /**
     * Mirrors the last mode seen by the observer; onPnlClick inverts this value. It stays ABSOLUTE
     * until the observer first fires.
     */
    private var pnlMode = ContractDetailsPnLMode.ABSOLUTE
    
    override fun getTitle(): String = AndroidResources.getString(R.string.ORDERS)
    override fun getHeaderLayoutRes(): Int = R.layout.contract_details_4_bottom_sheet_header
    override fun getRowLayoutRes(): Int = R.layout.contract_details_4_order_row

    override fun createViewHolder(view: View): CompactOrderRowViewHolder {
        val params = CompactOrderRowViewHolder.CompactOrderRowViewHolderParams()
        return CompactOrderRowViewHolder(view, params)
    }

    override fun createView(parent: ViewGroup): View = super.createView(parent).apply {
        pnlPanel = findViewById(R.id.pnl_panel)
        pnl = findViewById(R.id.pnl)
        upnl = findViewById(R.id.upnl)
        avgPrice = findViewById(R.id.avg_price)
        orders = findViewById(R.id.orders)
        orderIndicator = findViewById(R.id.order_indicator)
        mktValue = findViewById(R.id.mkt_value)

        // Hidden until bindContent runs with a title mode that shows market data.
        pnlPanel?.visibility = View.GONE
        avgPrice?.visibility = View.GONE
        orders?.visibility = View.GONE
        orderIndicator?.visibility = View.GONE
        mktValue?.visibility = View.GONE

        // Click to toggle absolute/percent.
        pnlPanel?.setOnClickListener { onPnlClick() }

        // The observer is scoped to the parent fragment's view lifecycle, so it stops delivering
        // once that view is destroyed.
        getViewModel().getPnlMode().observe(getParentFragment().viewLifecycleOwner) { mode ->
            pnlMode = mode
            bindContent(getViewModel().titleMode.value, getViewModel().pnlSnapshot.value, getViewModel().getPnlMode().value)
        }
    }

    /**
     * Shows the P&L panel, average price and market value only when the title mode shows
     * market data, and fills them from [snapshot] when it is available.
     */
    override fun bindContent(mode: TitleMode?, snapshot: PnLSnapshot?, pnlMode: ContractDetailsPnLMode?) {
        // All views come from createView, so a null pnl means the header has no views yet and
        // nothing is bound.
        val ctx = pnl?.context ?: return
        
        // A null title mode counts as not showing market data.
        val showMktData = mode?.showMarketData() == true
        pnlPanel?.visibility = if (showMktData) View.VISIBLE else View.GONE
        avgPrice?.visibility = if (showMktData) View.VISIBLE else View.GONE
        mktValue?.visibility = if (showMktData) View.VISIBLE else View.GONE
        
        if (snapshot != null) {
            // With a null P&L mode, the P&L texts keep their previous values, while the average
            // price and market value are still refreshed.
            if (pnlMode != null) {
                pnl?.text = PnLFormatter.formatPnL(ctx, snapshot.totalTradedSize, snapshot.closedPnL, snapshot.closedPnLPercent, pnlMode, snapshot.pnlCurrencySymbol, snapshot.pnlBaseCurrCode)
                upnl?.text = PnLFormatter.formatUnrealized(ctx, snapshot.totalTradedSize, snapshot.unrealizedPnL, snapshot.lastPrice, pnlMode, snapshot.pnlCurrencySymbol, snapshot.pnlBaseCurrCode)
            }

            avgPrice?.let { price ->
                price.pips(CellValueFormatter.pipsFor(snapshot.avgPrice, snapshot.defaultPips))
                price.setText(AndroidResources.getString(R.string.AVG_PRICE) + ": " + StringUtils.formatPrice(snapshot.avgPrice))
            }

            val formattedMktValue = KeyboardUtils.formatMarketValue(snapshot.totalTradedSize, snapshot.marketValue)
            // A blank formatted value clears the text rather than showing "()". For example,
            // "1,234" is shown as "(1,234)".
            mktValue?.text = if (StringUtils.isBlank(formattedMktValue)) "" else String.format("(%s)", formattedMktValue)
        }
    }
    
    /**
     * Toggles the P&L mode; the observer on `getPnlMode()` in `createView` re-binds the content.
     */
    private fun onPnlClick() {
        // No binding happens here; the observer registered in createView receives the new value
        // and re-binds the content.
        getViewModel().getPnlMode().setValue(pnlMode.inverse())
    }
    
    override fun bindHeader(titleMode: TitleMode?, counts: OrderCounts?) {
        // With null counts, both the orders text and the indicator keep their current visibility.
        if (counts == null) return
        // The orders text is shown only in the positions/orders title modes; otherwise a
        // status icon stands in for it.
        val showOrdersText = titleMode == TitleMode.RELATED_POSITIONS ||
            titleMode == TitleMode.ORDERS
        orders?.let { filled ->
            filled.visibility = if(showOrdersText && counts.ordersCount > 0) View.VISIBLE else View.GONE
            bindOrderCounts(counts, filled)
        }
        orderIndicator?.let { icon ->
            if (!showOrdersText && counts.filledCount + counts.openCount > 0) {
                icon.visibility = View.VISIBLE
                // A check icon means no open orders remain. For example, filled 2 and open 0 gives
                // the check, while any open order gives the pending icon.
                icon.setImageResource(getStatusIconRes(counts.openCount < 1))
                icon.imageTintList = ColorStateList.valueOf(BaseUIUtil.getCachedColor(icon.context, R.attr.primary_text))
            } else {
                icon.visibility = View.GONE
            }
        }
    }

    private fun bindOrderCounts(counts: OrderCounts, target: TextView) {
        val open = counts.openCount
        val filled = counts.filledCount
        // "[1]" and "[2]" are three-character markers that are later covered by icons. For
        // example, filled 2 and open 3 gives "[1] 2 <filled> [2] 3 <open>".
        val summary = when {
            filled > 0 && open > 0 -> "[1] $filled ${AndroidResources.getString(R.string.FILLED_)} [2] $open ${AndroidResources.getString(R.string.OPEN)}"
            filled > 0 -> "[1] $filled ${AndroidResources.getString(R.string.FILLED_)}"
            open > 0 -> "[2] $open ${AndroidResources.getString(R.string.OPEN)}"
            else -> ""
        }
        val filledIndex = summary.indexOf("[1]")
        val openIndex = summary.indexOf("[2]")
        // Both markers are missing only when both counts are zero, so the text becomes empty.
        if (filledIndex <= -1 && openIndex <= -1) {
            target.text = summary
            return
        }
        val spannable = SpannableString(summary)
        if (filledIndex > -1) {
            // The span covers exactly the three marker characters, so the icon is drawn in place
            // of "[1]".
            spannable.setSpan(
                createStatusSpan(target.context, target, getStatusIconRes(true), R.attr.primary_text),
                filledIndex,
                filledIndex + 3,
                android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        if (openIndex > -1) {
            spannable.setSpan(
                createStatusSpan(target.context, target, getStatusIconRes(false), R.attr.primary_text),
                openIndex,
                openIndex + 3,
                android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        target.text = spannable
    }

    private fun createStatusSpan(context: Context, target: TextView, iconRes: Int, colorRes: Int): ImageSpan {
        // The !! throws if the drawable cannot be loaded.
        val icon = AppCompatResources.getDrawable(context, iconRes)!!
        DrawableCompat.setTint(icon, BaseUIUtil.getCachedColor(context, colorRes))
        // The icon is a square whose side equals the text size in pixels, so it matches the line
        // height of the surrounding text.
        val size = target.textSize.toInt()
        icon.setBounds(0, 0, size, size)
        return ImageSpan(icon, ImageSpan.ALIGN_BASELINE)
    }

    /**
     * The same mapping feeds both the single indicator icon and the inline summary spans: true
     * gives the check icon, false the pending icon.
     */
    @DrawableRes
    private fun getStatusIconRes(filled: Boolean): Int = if (filled) R.drawable.ic_checked_cropped else R.drawable.ic_orders_pending_cropped
}
