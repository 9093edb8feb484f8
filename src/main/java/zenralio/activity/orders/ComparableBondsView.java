/*
 * Shows a list of comparable bonds in a badge panel of the order ticket. The constructor looks up
 * the inflater and the two quote colours once. inflateBadge hides the badge and finds the holder
 * layout, and it must run before updateBonds, which fills that holder. updateBonds keeps the last
 * bond list, rebuilds one inflated row per bond through bindBondItem, and shows the badge only
 * when the list has at least one bond. update binds the kept list again with a new side, so the
 * quote line switches between ask and bid.
 */
package zenralio.activity.orders;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.android.ServiceLocator;
import app.contracts.select.ContractSelectedParcelable;
import app.contracts2.ConidEx;
import app.brarovia.FieldTags;
import app.resources.AndroidResources;

import zenralio.app.R;
import zenralio.shared.ui.BadgeViewHolder;
import zenralio.shared.util.BaseUIUtil;

import java.util.List;

import contract.ContractDetailsBuilder;

import orders.ComparableBonds;

import strings.StringUtils;

public class ComparableBondsView extends BadgeViewHolder {
    public final LayoutInflater inflater;
    public LinearLayout comparableBondsHolder;
    public final int redColor;
    public final int blueColor;
    public final Context context;

    /**
     * The first argument is the Context used for inflating, colours and starting activities; the
     * second is the View handed to the badge base class.
     */
    public ComparableBondsView(Context holderView, View activity, int badgeOffsetX, int badgeOffsetY, String title, boolean hintable) {
        super(activity, badgeOffsetX, badgeOffsetY, title, hintable);
        this.context = holderView;
        this.inflater = LayoutInflater.from(holderView);
        // bindBondItem colours a buy's ask quote with red and a sell's bid quote with blue.
        this.redColor = BaseUIUtil.getCachedColor(context, R.attr.common_red_100);
        this.blueColor = BaseUIUtil.getCachedColor(context, R.attr.buy_blue_100);
    }

    @Override
    public void inflateBadge() {
        super.inflateBadge();
        // The badge starts hidden, and updateBonds shows it once a non-empty list arrives.
        hideBadge();
        this.comparableBondsHolder = badgeView().findViewById(R.id.comparable_bonds_holder);
    }

    public final void bindBondItem(ComparableBonds.ComparableBond comparableBond, View bondItemView, char action) {
        // Only 'B' counts as a buy; any other char is handled as a sell and shows bids.
        final boolean isBuy = ('B' == action);
        final TextView title = bondItemView.findViewById(R.id.title);
        final TextView description = bondItemView.findViewById(R.id.description);
        final TextView last = bondItemView.findViewById(R.id.last);
        final TextView bidAsk = bondItemView.findViewById(R.id.bid_ask);

        // Symbol and suffix are joined with no separator between them.
        title.setText(StringUtils.notNull(comparableBond.field(FieldTags.SYMBOL)) + StringUtils.notNull(comparableBond.field(FieldTags.SYMBOL_SUFFIX)));
        description.setText(comparableBond.field(FieldTags.DESCRIPTION));

        // Example: last price 101.5, yield 4.2% and size 10 give the label, then ": 101.5 (4.2%)
        // 10"; with an empty yield the parenthesised part is left out.
        StringBuilder sbLast = new StringBuilder();
        sbLast.append(AndroidResources.getString(R.string.LAST))
                .append(": ")
                .append(StringUtils.notNull(comparableBond.lastPrice()))
                .append(" ");

        if (StringUtils.isNotEmpty(comparableBond.lastYield())) {
            sbLast.append("(")
                    .append(StringUtils.notNull(comparableBond.lastYield()))
                    .append(") ");
        }

        sbLast.append(StringUtils.notNull(comparableBond.lastSize()));
        last.setText(sbLast.toString());

        // A quote line needs both a size and a price; if either is null, the no-asks text (buy) or
        // no-bids text (sell) is shown instead.
        if (comparableBond.quoteSize() != null && comparableBond.quotePrice() != null) {
            StringBuilder sb = new StringBuilder();

            sb.append(AndroidResources.getString(isBuy ? R.string.ASK : R.string.BID)).append(": ");
            // offset marks where the label ends, so only the size@price part and any yield are
            // coloured. For example, a 5-char label colours from index 5 to the end of the string.
            int offset = sb.length();

            sb.append(StringUtils.notNull(comparableBond.quoteSize())).append("@").append(StringUtils.notNull(comparableBond.quotePrice()));

            if (StringUtils.isNotEmpty(comparableBond.quoteYield())) {
                sb.append(" (").append(StringUtils.notNull(comparableBond.quoteYield())).append(")");
            }

            String askBid = sb.toString();

            SpannableString sp = new SpannableString(askBid);
            sp.setSpan(new ForegroundColorSpan(isBuy ? redColor : blueColor), offset, askBid.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            bidAsk.setText(sp);
        } else {
            bidAsk.setText(AndroidResources.getString(isBuy ? R.string.NO_ASKS : R.string.NO_BIDS));
        }

        // Tapping a row opens contract details for that bond with its conid, security type and
        // symbol. They go under the same extra key that OrderEditProvider.selectedContract reads.
        bondItemView.setOnClickListener(v -> {
                final ContractSelectedParcelable contractData = new ContractSelectedParcelable(new ContractDetailsBuilder.ContractDetailsRequest(new ConidEx(comparableBond.conid())).secType(comparableBond.field(FieldTags.SEC_TYPE)).symbol(comparableBond.field(FieldTags.SYMBOL), null, null, null).build());
                final Intent intent = new Intent(context, ServiceLocator.instance().contractDetailsActivity());
                intent.putExtra("zenralio.contractdetails.data", contractData);
                context.startActivity(intent);
        });
    }

    public void updateBonds(ComparableBonds comparableBonds, char action) {
        if (comparableBonds != null) {
            // The list is kept so update can bind it again later. A null argument leaves both the
            // kept list and the shown rows unchanged.
            m_bonds = comparableBonds;
            comparableBondsHolder.removeAllViews();

            final List<ComparableBonds.ComparableBond> bonds = comparableBonds.bonds();
            badgeView().setVisibility(bonds.size() > 0 ? View.VISIBLE : View.GONE);

            for (ComparableBonds.ComparableBond comparableBond : bonds) {
                // Each row takes the holder as parent for its layout params but is not attached
                // yet; addView attaches it after binding.
                final View bondItem = inflater.inflate(R.layout.comparable_bond_item, comparableBondsHolder, false);
                bindBondItem(comparableBond, bondItem, action);
                comparableBondsHolder.addView(bondItem);
            }
        }
    }

    private ComparableBonds m_bonds;

    /** New rules (or another side): the bonds shown are bound again for the order's side. */
    public void update(orders.DisplayRule displayRule, char action) {
        // Before the first non-null updateBonds call, this passes null and nothing changes.
        updateBonds(m_bonds, action);
    }
}
