/*
 * Fills the price area of an order screen, adding a yes/no event block for forecast records on top
 * of the base price panel. For other records it keeps a price-type label, placed in either the
 * regular or the bond slot, in step with the record's status. For forecast records that label is
 * hidden, and the event block shows the contract description and two price-and-size lines. The
 * labels for those lines depend on the side and close flag stored by updateSide. Rule text from
 * onRulesResponse goes into the ask tooltip, and tapping either label shows the tooltip text built
 * by the last update.
 */
package zenralio.activity.orders;

import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import zenralio.activity.contractdetails.PricePanelViewModel;
import zenralio.activity.contractdetails.quoteinfopermission.QuoteInfoPermissionBarLogic;
import zenralio.app.R;
import zenralio.shared.activity.orders.OrderUtils;
import zenralio.shared.control.AEventSide;
import zenralio.shared.util.BaseUIUtil;

import app.contracts2.ContractInfo;

import control.EventContractData;
import control.Record;

import orders.CostReportInfo;
import orders.OrderRulesResponse;

import app.resources.AndroidResources;

import strings.StringUtils;

import utils.Logger;

@SuppressWarnings("FieldCanBeLocal")
public class EventPricePanel extends PricePanelViewModel {
    public final TextView priceTypeView;
    public final TextView priceTypeBondView;
    public View eventDataView;
    public TextView eventNameView;
    public TextView bidLabelView;
    public TextView askLabelView;
    public TextView bidPriceView;
    public TextView askPriceView;

    public final QuoteInfoPermissionBarLogic quoteInfo;

    /**
     * This value is stored rather than applied here. updatePriceTypeVisibility later applies it to
     * whichever price-type view is in use.
     */
    public int priceTypeVisibility = View.GONE;
    public boolean showClose = false;

    public EventContractData.Side side;

    /**
     * rulesKey holds the latest rule display text. askInfo and bidInfo are tooltip texts rebuilt
     * by updateEventPrices and read when a label is tapped; they stay null until the first event
     * update.
     */
    public String rulesKey, askInfo, bidInfo;

    public EventPricePanel(FragmentActivity activity, View parent, ContractInfo contractInfo, boolean frozen, Record rec, boolean hideBackgroundForShares) {
        super(activity, parent, contractInfo, frozen);

        priceTypeView = parent.findViewById(R.id.priceTypeS);
        BaseUIUtil.setAutomationId(priceTypeView, null, "PRICE_TYPE_S");
        // Only the bond label is allowed to be missing from the layout, so every later use of it
        // checks for null.
        priceTypeBondView = parent.findViewById(R.id.priceTypeForBondS);//may be null
        if (priceTypeBondView != null) {
            BaseUIUtil.setAutomationId(priceTypeBondView, null, "PRICE_TYPE_S");
        }

        quoteInfo = new QuoteInfoPermissionBarLogic(parent, rec, hideBackgroundForShares, QuoteInfoPermissionBarLogic.DEFAULT);

        BaseUIUtil.setVisible(parent.findViewById(R.id.search_full_cd_container), false);

        eventDataView = parent.findViewById(R.id.event_data);
        // The event block and its children are looked up without null checks, so the layout must
        // contain them.
        eventNameView = eventDataView.findViewById(R.id.event_name);
        bidLabelView = eventDataView.findViewById(R.id.event_bid_label);
        askLabelView = eventDataView.findViewById(R.id.event_ask_label);
        bidPriceView = eventDataView.findViewById(R.id.event_bid_price);
        askPriceView = eventDataView.findViewById(R.id.event_ask_price);

        bidLabelView.setOnClickListener(this::copyBidInfo);
        askLabelView.setOnClickListener(this::copyAskInfo);
    }

    private void copyBidInfo(View v) {
        BaseUIUtil.showInfoTooltip(v, bidInfo);
    }

    private void copyAskInfo(View v) {
        BaseUIUtil.showInfoTooltip(v, askInfo);
    }

    @Override
    public void onRecordUpdated(Record rec) {
        super.onRecordUpdated(rec);

        // The price type is shown only for live, non-forecast records, and only when the status
        // code is a known one. Snapshot mode or a forecast record hides it.
        if(!snapshotMode && !OrderUtils.isForecastWithFeature(rec)) {
            int status = BaseUIUtil.getRecordStatusCode(rec, rec.getConidExch(), false);
            priceTypeVisibility = BaseUIUtil.isKnownStatus(status) ? View.VISIBLE : View.GONE;
            String priceTypeText = BaseUIUtil.getStatusString(status, false);
            priceTypeView.setText(priceTypeText);
            if (priceTypeBondView != null) {
                priceTypeBondView.setText(priceTypeText);
            }
        } else {
            priceTypeVisibility = View.GONE;
        }
    }

    @Override
    public void updateClosingPriceAllowed(boolean set) {
        super.updateClosingPriceAllowed(set);

        // The price-type label works as the closing-price button only while closing prices are
        // allowed. Passing false removes the listener.
        priceTypeView.setOnClickListener(set ? closingPriceClickListener : null);
    }

    @Override
    public void updateLayout(Record rec, int orientation) {
        super.updateLayout(rec, orientation);
        quoteInfo.update(rec);
    }

    @Override
    public void updatePrices(Record rec, int orientation) {
        // Forecast records draw the event block with the stored side and close flag and skip the
        // base price drawing. Other records hide the block and use the base layout.
        if (OrderUtils.isForecastWithFeature(rec)) {
            eventDataView.setVisibility(View.VISIBLE);
            updateEventPrices(rec, side, showClose);
            updateBidAsk(rec, true);
            updateTradeState(rec, true);
        }else{
            eventDataView.setVisibility(View.GONE);
            super.updatePrices(rec, orientation);
        }
    }

    /**
     * Builds "price x quantity" with the quantity part at two-thirds size. The span starts at the
     * length of the formatted price, so price "0.45" and quantity "200" show the formatted price
     * at full size followed by a smaller " x 200". An empty price makes the whole text small, and
     * an empty quantity leaves an empty span range.
     */
    public final CharSequence formatPriceAndQuantity(String price, String quantity, String currency) {
        String priceString = StringUtils.isNotEmpty(price) ? formatPrice(price, currency) : "";
        String quantityString = !StringUtils.isEmpty(quantity) ? " x " + StringUtils.notNull(quantity) : "";
        SpannableString spannable = new SpannableString(BaseUIUtil.formatText(priceString + quantityString));
        spannable.setSpan(new RelativeSizeSpan(0.66f), priceString.length(), spannable.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    public EventContractData.Side getSide() {
        return side;
    }

    /**
     * A disabled label with its info icon removed marks a line with no data, so tapping it opens
     * no tooltip.
     */
    public final void styleInfoIcon(TextView label, boolean hide) {
        label.setEnabled(!hide);
        if (hide) {
            label.setCompoundDrawablesRelative(null, null, null, null);
        } else {
            label.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_info, 0);
        }
    }

    /**
     * In snapshot mode a refresh is scheduled with zero delay before the price-type text is
     * cleared.
     */
    public void clearPanel() {
        if( snapshotMode){
            // Snapshot mode schedules an immediate refresh.
            scheduler.schedule(0L, snapshotTask);
        }

        priceTypeView.setText("");
    }

    public final String formatPrice(final String price, String currency) {
        return OrderUtils.formatPrice(currency, true, StringUtils.notNull(price), "");
    }

    /**
     * Side and close flag are stored before the record is redrawn, because updatePrices reads the
     * stored values. A null record only stores them.
     */
    public void updateSide(EventContractData.Side side, Record rec, boolean showClose) {
        this.side = side;
        this.showClose = showClose;

        if (rec != null) {
            onRecordUpdated(rec);
            updateFromRecord(rec);
        }
    }

    /**
     * buy is true only when closing a position on a non-crypto record. It swaps the two lines: the
     * left one then shows the side's ask under LOWEST_ASK and the right one shows its bid. For
     * example, side YES, closing, non-crypto puts the yes ask price and size on the left and the
     * yes bid on the right. Otherwise the left shows the bid and the right the ask.
     */
    public final void updateEventPrices(Record rec, EventContractData.Side side, boolean showClose) {
        setDisplayMode(0);
        eventNameView.setText(Html.fromHtml(StringUtils.notNull(rec.getContractDescription()), Html.FROM_HTML_MODE_LEGACY));
        boolean isCryptoCategory = Logger.parseBoolean(rec.getCryptoCategory(), true);

        if (side != null) {
            boolean buy = showClose && !isCryptoCategory;

            //current record only
            bidLabelView.setText(
                    AndroidResources.getString(
                            buy ? R.string.LOWEST_ASK : R.string.HIGHEST_BID
                    )
            );

            String bidPrice, bidQuantity;
            String askPrice, askQuantity;
            int label_name;
            if (side == EventContractData.Side.YES) {
                bidPrice = buy ? rec.getYesAskPrice() : rec.getYesBidPrice();
                bidQuantity = buy ? rec.getYesAskSize() : rec.getYesBidSize();
                askPrice = buy ? rec.getYesBidPrice() : rec.getYesAskPrice();
                askQuantity = buy ? rec.getYesBidSize() : rec.getYesAskSize();

                // When not closing, the label names buying this side. When closing, it names
                // closing this side, or the opposite side for crypto-category records. The ask
                // tooltip combines the rule text, this line's price and size, and the other side's
                // price: its ask when buy is true, else its bid.
                label_name = showClose ? (isCryptoCategory ? R.string.CLOSE_NO_NOW_AT : R.string.CLOSE_YES_NOW_AT) : R.string.BUY_YES_NOW_AT;
                askLabelView.setText(Html.fromHtml(AndroidResources.getString(label_name), Html.FROM_HTML_MODE_LEGACY));
                askInfo = CostReportInfo.formatInfo(rulesKey, formatPrice(askPrice, rec.getCurrency()), askQuantity, formatPrice(buy ? rec.getNoAskPrice() : rec.getNoBidPrice(), rec.getCurrency()));
            } else {
                bidPrice = buy ? rec.getNoAskPrice() : rec.getNoBidPrice();
                bidQuantity = buy ? rec.getNoAskSize() : rec.getNoBidSize();
                askPrice = buy ? rec.getNoBidPrice() : rec.getNoAskPrice();
                askQuantity = buy ? rec.getNoBidSize() : rec.getNoAskSize();

                label_name = showClose ? (isCryptoCategory ? R.string.CLOSE_YES_NOW_AT : R.string.CLOSE_NO_NOW_AT) : R.string.BUY_NO_NOW_AT;
                askLabelView.setText(Html.fromHtml(AndroidResources.getString(label_name), Html.FROM_HTML_MODE_LEGACY));
                askInfo = CostReportInfo.formatInfo(rulesKey, formatPrice(askPrice, rec.getCurrency()), askQuantity, formatPrice(buy ? rec.getYesAskPrice() : rec.getYesBidPrice(), rec.getCurrency()));
            }

            // Whichever line shows the ask takes the side's color, and the bid line takes
            // buy_blue_100.
            int color = AEventSide.side(side).getColorRef();
            bidPriceView.setTextColor(BaseUIUtil.resolveColor(bidPriceView, buy ? color : R.attr.buy_blue_100));
            askPriceView.setTextColor(BaseUIUtil.resolveColor(askPriceView, buy ? R.attr.buy_blue_100 : color));

            bidPriceView.setText(formatPriceAndQuantity(bidPrice, bidQuantity, rec.getCurrency()));
            askPriceView.setText(formatPriceAndQuantity(askPrice, askQuantity, rec.getCurrency()));

            // A label loses its info icon only when both price and size on its line are empty.
            styleInfoIcon(bidLabelView, StringUtils.isEmpty(bidPrice) && StringUtils.isEmpty(bidQuantity));
            // ASK_INFO is used when the lines are swapped, so the tooltip matches what the left
            // line shows.
            bidInfo = AndroidResources.getFormattedString(buy ? R.string.ASK_INFO : R.string.BID_INFO, formatPrice(bidPrice, rec.getCurrency()), bidQuantity);
            styleInfoIcon(askLabelView, StringUtils.isEmpty(askPrice) && StringUtils.isEmpty(askQuantity));
        }
    }

    public void onRulesResponse(OrderRulesResponse rules, Record rec, EventContractData.Side side) {
        // The rule text is stored before the redraw so that forecast records show it in the ask
        // tooltip. The redraw uses the side passed here but the stored close flag.
        rulesKey = rules.getRuleDisplay();
        if(OrderUtils.isForecastWithFeature(rec))
            updateEventPrices(rec, side, showClose);
    }

    @Override
    public void updatePriceTypeVisibility(boolean isBond) {
        // Bond contracts use the bond label when the layout has one. Otherwise the regular label
        // takes the stored visibility and the bond label is hidden, so at most one label shows.
        if (isBond && priceTypeBondView != null) {
            priceTypeBondView.setVisibility(priceTypeVisibility);
            priceTypeView.setVisibility(View.GONE);
        } else {
            priceTypeView.setVisibility(priceTypeVisibility);
            if (priceTypeBondView != null) {
                priceTypeBondView.setVisibility(View.GONE);
            }
        }
    }
}
