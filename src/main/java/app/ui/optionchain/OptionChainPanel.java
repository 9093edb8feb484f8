/*
 * Keeps the panel of an option chain's selected legs in step with the chain. It holds one
 * LegRowHolder per leg in legRows, adds and removes row views to match the chain's selected legs,
 * and shows the net price with a credit or debit tip. The constructor registers legCountWatcher
 * with the chain and calls reload, and every later leg change reloads again. Rows call back into
 * refresh after a side or quantity edit. clear removes the row views, resets the selector and
 * unregisters the watcher.
 */
package app.ui.optionchain;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.contracts.OptionChain;
import app.contracts.OptionChainSelectedLeg;
import app.resources.ids.LayoutIds;
import app.resources.ids.StringIds;
import app.resources.ids.ViewIds;
import zenralio.shared.activity.combo.ComboState;
import zenralio.shared.activity.combo.OptionChainRow;
import zenralio.shared.util.BaseUIUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import utils.Logger;
import utils.NumberUtils;

public class OptionChainPanel implements OptionChainListener {
    public final Context context;
    /**
     * getLegs returns null while this is null.
     */
    public ComboState subscription;
    public final View rootView;
    public final ViewGroup legContainer;
    public final TextView netPriceText;
    public final View creditTip;
    public final View debitTip;
    public final Button addButton;
    public final View summaryView;
    public final View leftButton;
    public final View rightButton;

    /**
     * Applied to every existing row by setEditMode and to each row as syncLegRows binds it, so new
     * rows start in the current mode.
     */
    public boolean editMode = false;

    /**
     * Keyed by the leg object itself, so reusing a row depends on the leg's equals and hashCode; a
     * leg that is not equal to a stored key gets a fresh row.
     */
    public final Map legRows = new HashMap();

    public OptionChainPanel(View rootView, View leftButton, View rightButton, ComboState subscription) {
        this.context = rootView.getContext();
        this.subscription = subscription;
        this.rootView = rootView;
        this.legContainer = rootView.findViewById(ViewIds.legs_container);
        this.netPriceText = rootView.findViewById(ViewIds.net_price);
        this.creditTip = rootView.findViewById(ViewIds.credit_tip);
        this.debitTip = rootView.findViewById(ViewIds.debit_tip);
        this.addButton = rootView.findViewById(ViewIds.add_leg_button);
        this.summaryView = rootView.findViewById(ViewIds.legs_summary);
        this.leftButton = leftButton;
        this.rightButton = rightButton;

        // The constructor uses subscription without a null check, so it must be non-null here.
        addButton.setText(this.subscription.isStrategyMode() ? StringIds.add_strategy_leg : StringIds.add_leg);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OptionChainRow row = OptionChainPanel.this.subscription.getSelectedRow();
                // Adds the currently selected chain row as a new leg; this handler does not reload
                // the panel itself.
                OptionChainPanel.this.subscription.addLeg(row.toLegData(false), null, null, false);
            }
        });

        OptionChain legs = getLegs();
        if (legs != null) {
            // The watcher is registered only when a chain exists; the constructor then reloads
            // once without requesting quotes.
            legs.setLegsListener(this.legCountWatcher);
        }

        reload(false);
    }

    // Reloads the rows when the number of legs changes.
    public final OptionChain.LegsListener legCountWatcher =
            new OptionChain.LegsListener() {
                // Starts at 0 and changes only inside onLegsChanged, so the first callback
                // compares with 0. For example, a panel built with 2 legs whose first change
                // leaves 2 legs still reloads with true.
                public int lastCount;

                @Override
                public void onLegsChanged() {
                    int size = 0;
                    OptionChain chain = OptionChainPanel.this.getLegs();
                    if (chain != null) {
                        size = chain.getSelectedLegs().size();
                    }
                    // Quotes are requested only when legs were added: going from 2 to 3 legs
                    // reloads with true, and from 3 to 2 with false. With no chain, size stays 0
                    // and both buttons are disabled even though reload returns early.
                    OptionChainPanel.this.reload(size > this.lastCount);
                    this.lastCount = size;
                    OptionChainPanel.this.leftButton.setEnabled(size > 1);
                    OptionChainPanel.this.rightButton.setEnabled(size > 1);
                }
            };

    public final OptionChain getLegs() {
        return (this.subscription != null) ? this.subscription.getOptionChain() : null;
    }

    @Override
    public void refresh() {
        OptionChain legs = getLegs();
        if (legs == null) {
            return;
        }
        double net = legs.getNetPrice();
        String str = "-";
        // An undefined net price, as judged by Logger.isUndefined, shows as "-"; otherwise it is
        // formatted to 2 fixed decimals. The tip still receives the raw value.
        if (!Logger.isUndefined(net)) {
            str = NumberUtils.formatFixed(net, 2);
        }
        this.netPriceText.setText(str);
        updateNetTip(net);
    }

    /**
     * The net price is judged from the buy side ('B'). At most one tip is shown, and both are
     * hidden for any other result.
     */
    public final void updateNetTip(Double net) {
        BaseUIUtil.DebitCreditTip debitCreditTip = BaseUIUtil.getDebitCreditTip('B', net);
        BaseUIUtil.setVisibleOrGone(this.creditTip, (debitCreditTip == BaseUIUtil.DebitCreditTip.CREDIT));
        BaseUIUtil.setVisibleOrGone(this.debitTip, (debitCreditTip == BaseUIUtil.DebitCreditTip.DEBIT));
    }

    /**
     * Resets the chain's selector to index 0 and detaches the watcher, so later leg changes no
     * longer reload this panel.
     */
    public void clear() {
        this.legContainer.removeAllViewsInLayout();
        OptionChain chain = getLegs();
        if (chain != null) {
            OptionChain.Selector selector = chain.getSelector();
            if (selector != null) {
                selector.select(0);
            }
            chain.setLegsListener(null);
        }
    }

    /**
     * With no chain, only the add button is updated. Otherwise rows are synced, the leg count is
     * stored, quotes may be requested, the buttons are enabled for two or more legs, and the net
     * price is refreshed last.
     */
    public void reload(boolean updateQuotes) {
        OptionChain chain = getLegs();
        List legs = (chain != null) ? chain.getSelectedLegs() : null;
        updateAddButton(legs);
        if (legs == null) {
            return;
        }

        syncLegRows(legs);

        this.subscription.getOptionChain().setLegCount(legs.size());

        // Quotes are requested only when asked for and no quote update is already in progress.
        if (updateQuotes &&
                this.subscription != null &&
                (!this.subscription.isUpdatingQuotes())) {
            this.subscription.updateQuotes(updateQuotes);
        }

        this.leftButton.setEnabled(legs.size() > 1);
        this.rightButton.setEnabled(legs.size() > 1);
        refresh();
    }

    /**
     * With a list, the button shows only if the subscription is editable, can add legs, there are
     * fewer than 6 legs, and every leg has a strike. For example, 5 legs that all have strikes
     * show it, and 6 legs hide it. With null, only the first two conditions apply.
     */
    public final void updateAddButton(List legs) {
        if (legs != null) {
            boolean available = this.subscription
                    .isEditable() &&
                    this.subscription
                            .canAddLegs() &&
                    (legs.size() < 6);
            if (available) {
                for (Object obj : legs) {
                    OptionChainSelectedLeg leg = (OptionChainSelectedLeg) obj;
                    if (leg.getLegData().hasNoStrike()) {
                        available = false;
                        break;
                    }
                }
            }

            BaseUIUtil.setVisibleOrGone(this.addButton, available);
        } else {
            boolean visible = this.subscription
                    .isEditable() &&
                    this.subscription
                            .canAddLegs();
            BaseUIUtil.setVisibleOrGone(this.addButton, visible);
        }
        this.addButton.requestLayout();
    }

    public void setEditMode(boolean enabled) {
        this.editMode = enabled;
        for (Object obj : this.legRows.keySet()) {
            ((LegRowHolder) this.legRows.get(obj)).setEditMode(enabled);
        }
    }

    /**
     * Reconciles legRows with legs in three passes: collect the legs that left the list, remove
     * their holders and views, then create rows for new legs and rebind every row. Removals are
     * gathered first because removing from a HashMap while iterating its keySet throws
     * ConcurrentModificationException.
     */
    public final void syncLegRows(List legs) {
        updateAddButton(legs);

        List toRemove = new ArrayList();
        for (Object leg : this.legRows.keySet()) {
            if (!legs.contains(leg)) {
                toRemove.add(leg);
            }
        }

        for (Object leg : toRemove) {
            LegRowHolder holder = (LegRowHolder) this.legRows.remove(leg);
            holder.unbind();
            this.legContainer.removeView(holder.getRootView());
        }

        for (Object leg : legs) {
            OptionChainSelectedLeg optionLeg = (OptionChainSelectedLeg) leg;
            LegRowHolder holder = (LegRowHolder) this.legRows.get(leg);
            if (holder == null) {
                // Inflated with attachToRoot false and then added explicitly, so the container's
                // layout params apply without the view being attached twice.
                View view = LayoutInflater.from(this.context).inflate(LayoutIds.option_chain_leg_row, this.legContainer, false);
                holder = new LegRowHolder(view, this, optionLeg);
                this.legRows.put(leg, holder);
                this.legContainer.addView(view);
            }
            // Every row, new or existing, is rebound on each sync, so the shown values follow the
            // latest leg data.
            holder.bind();
            holder.setEditMode(this.editMode);
        }

        // summaryView is visible when there are legs and gone when there are none.
        BaseUIUtil.setVisibleOrGone(this.summaryView, !legs.isEmpty());
        // rootView must have a parent by this point.
        this.rootView.getParent().requestLayout();
    }
}
