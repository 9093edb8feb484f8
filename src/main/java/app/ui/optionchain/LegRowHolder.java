/*
 * Binds one selected option-chain leg to a row view. The constructor looks up the child views,
 * sizes the buy/sell toggle, wires up the toggle, quantity spinner and reopen buttons, and
 * resolves the buy and sell colors from the theme. bind copies the leg's side, expiry, strike,
 * right and prices into the row. Side and quantity edits write back to the leg and then go through
 * notifyChanged, which pushes the leg to the active combo's option chain and asks the listener to
 * refresh. setEditMode switches between the display container and the editor container.
 */
package app.ui.optionchain;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.TextView;

import app.android.ServiceLocator;
import app.contracts.OptionChainLegData;
import app.contracts.OptionChainSelectedLeg;
import app.resources.ids.AttrIds;
import app.resources.ids.ViewIds;
import strings.StringUtils;
import zenralio.shared.activity.combo.ComboState;
import zenralio.shared.ui.editor.QuantityAdapter;
import zenralio.shared.ui.editor.TwsSpinnerEditor;
import zenralio.shared.util.BaseUIUtil;

import control.PositionEventType;

public class LegRowHolder {
    public final View rowView;
    /**
     * Not final: it is set at construction and cleared to null by unbind, and the quantity
     * listener and notifyChanged return early while it is null.
     */
    public OptionChainSelectedLeg leg;

    public final View rowContainer;
    public final View editorContainer;
    public final CheckedTextView checkedLabel;

    public final TwsSpinnerEditor quantityEditor;
    public final TextView quantityText;
    public final TextView strikeText;

    public final TextView expiryText;
    public final TextView rightText;
    public final TextView sideText;
    public final TextView expiryDetailText;
    public final TextView strikeDetailText;
    public final TextView rightDetailText;
    public final TextView pricesText;
    public final ImageButton prevButton;
    public final ImageButton nextButton;

    public final int buyColor;
    public final int sellColor;

    /**
     * Receives a refresh call from notifyChanged after each side or quantity change.
     */
    public final OptionChainListener listener;

    public LegRowHolder(View rowView, OptionChainListener listener, OptionChainSelectedLeg leg) {
        this.leg = leg;
        this.rowView = rowView;
        this.listener = listener;

        this.rowContainer = rowView.findViewById(ViewIds.leg_row_content);
        this.editorContainer = rowView.findViewById(ViewIds.leg_edit_container);
        this.checkedLabel = rowView.findViewById(ViewIds.leg_side_toggle);

        // Size the toggle so that both labels fit.
        checkedLabel.setText(PositionEventType.BUY.getLabel());
        // measure(0, 0) passes UNSPECIFIED specs, so the measured width is the text's natural
        // width. For example, if BUY measures 80px and SELL 96px, the toggle is fixed at 96px and
        // keeps that width when flipped.
        checkedLabel.measure(0, 0);
        int buyWidth = checkedLabel.getMeasuredWidth();
        checkedLabel.setText(PositionEventType.SELL.getLabel());
        checkedLabel.measure(0, 0);
        int sellWidth = checkedLabel.getMeasuredWidth();
        // The label is left showing the SELL text; bind later sets the real label through
        // refreshSide.
        checkedLabel.setWidth(sellWidth > buyWidth ? sellWidth : buyWidth);

        checkedLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checked state is flipped by hand here, and refreshSide then maps checked to
                // 'B' and unchecked to 'S'.
                LegRowHolder.this.checkedLabel.setChecked(!LegRowHolder.this.checkedLabel.isChecked());
                LegRowHolder.this.refreshSide();
            }
        });

        this.quantityEditor = rowView.findViewById(ViewIds.leg_quantity_editor);
        quantityEditor.setAdapter(new QuantityAdapter(rowView.getContext(), true, 1));
        String quantity = Integer.toString(leg.getQuantity());
        // The selection is set before the listener is attached, so this initial value does not
        // write back to the leg.
        quantityEditor.setSelection(quantity);
        quantityEditor.setOnItemSelectedListener(legSelectorListener);

        this.quantityText = rowView.findViewById(ViewIds.leg_quantity);
        // quantityText holds the quantity text and is kept in step with the editor selection.
        quantityText.setText(quantity);

        this.strikeText = rowView.findViewById(ViewIds.leg_strike);

        this.expiryText = rowView.findViewById(ViewIds.leg_expiry);
        this.rightText = rowView.findViewById(ViewIds.leg_right);
        this.sideText = rowView.findViewById(ViewIds.leg_side);
        this.expiryDetailText = rowView.findViewById(ViewIds.leg_expiry_detail);
        this.strikeDetailText = rowView.findViewById(ViewIds.leg_strike_detail);
        this.rightDetailText = rowView.findViewById(ViewIds.leg_right_detail);
        this.pricesText = rowView.findViewById(ViewIds.leg_bid_ask);
        this.prevButton = rowView.findViewById(ViewIds.leg_prev_button);
        this.nextButton = rowView.findViewById(ViewIds.leg_next_button);

        // When prevButton exists, pricesText and nextButton must also exist, since they are used
        // here without a null check.
        if (this.prevButton != null) {
            View.OnClickListener reopenListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The combo is looked up at click time rather than stored, so a click with no
                    // combo subscription does nothing.
                    ComboState activityCombo = LegRowHolder.getActivityComboOrNull();
                    if (activityCombo == null) {
                        return;
                    }
                    activityCombo.getOptionChain().openLeg(LegRowHolder.this.leg.getLegData(), LegRowHolder.this.leg.getRight(), LegRowHolder.this.leg.getExpiry(), true, false);
                    activityCombo.pageTracker().track();
                }
            };
            this.prevButton.setOnClickListener(reopenListener);
            this.pricesText.setOnClickListener(reopenListener);
            this.nextButton.setOnClickListener(reopenListener);
        }

        // One TypedValue serves both lookups; each color field copies .data before the next
        // resolveAttribute overwrites it.
        TypedValue typedValue = new TypedValue();
        Context context = rowView.getContext();
        context.getTheme().resolveAttribute(AttrIds.buyColor, typedValue, true);
        this.buyColor = typedValue.data;
        context.getTheme().resolveAttribute(AttrIds.sellColor, typedValue, true);
        this.sellColor = typedValue.data;
    }

    /**
     * Requires a non-null leg. The toggle text is always updated. The leg, sideText and
     * notifyChanged are touched only when the derived side differs from the leg's side, so a call
     * from bind on a leg whose side is 'B' or 'S' writes nothing back.
     */
    public final void refreshSide() {
        char c;
        if (checkedLabel.isChecked()) {
            c = 'B';
        } else {
            c = 'S';
        }
        String str = PositionEventType.fromCode(c).getLabel();
        checkedLabel.setText(str);
        if (leg.getSideChar() != c) {
            leg.setSide(c);
            sideText.setText(str);
            int color = leg.getSideChar() == 'B' ? buyColor : sellColor;
            sideText.setTextColor(color);
            notifyChanged();
        }
    }

    public final void notifyChanged() {
        if (this.leg == null) {
            return;
        }
        ComboState activityCombo = getActivityComboOrNull();
        if (activityCombo != null) {
            activityCombo.getOptionChain().updateLeg(this.leg);
        }
        this.listener.refresh();
    }

    public static ComboState getActivityComboOrNull() {
        return ServiceLocator.getSubscriptionManager().getComboSubscription();
    }

    /**
     * Requires a non-null leg with leg data. Because the toggle is set from the leg's own side
     * just before refreshSide runs, that call only rewrites the toggle text, unless the side is
     * neither 'B' nor 'S', in which case it becomes 'S'.
     */
    public void bind() {
        checkedLabel.setChecked(leg.getSideChar() == 'B');
        refreshSide();
        // sideText and its color are set here because refreshSide changes them only when the side
        // changes.
        sideText.setText(PositionEventType.fromCode(leg.getSideChar()).getLabel());

        int color = leg.getSideChar() == 'B' ? buyColor : sellColor;
        sideText.setTextColor(color);

        // An empty expiry becomes a single space; the same text goes to expiryDetailText and expiryText.
        String right = StringUtils.isEmpty(leg.getExpiryOrEmpty()) ?
                " " :
                leg.getExpiryOrEmpty();
        expiryDetailText.setText(right);

        String str = " ";

        expiryText.setText(right);

        OptionChainLegData legData = leg.getLegData();
        String strike;
        // An empty strike likewise becomes a space, shown in both strikeDetailText and strikeText.
        if (!StringUtils.isEmpty(legData.getStrike())) {
            strike = legData.getStrike();
        } else {
            strike = str;
        }
        strikeDetailText.setText(strike);
        strikeText.setText(strike);

        // right is reused for the right code, which both views show as is, with no space put in
        // for an empty value.
        right = leg.getRightCode();
        rightDetailText.setText(right);
        rightText.setText(right);

        OptionChainLegData optionData = leg.getLegData();
        String modelPrice = optionData.getModelPrice();
        String lastPrice = optionData.getLastPrice();

        // Prices read as last x model. For example, last "1.25" with an empty model gives
        // "1.25x-", and both empty gives a single "-" rather than "-x-".
        StringBuilder priceBuilder = new StringBuilder();
        if (StringUtils.isEmpty(modelPrice) && StringUtils.isEmpty(lastPrice)) {
            priceBuilder.append("-");
        } else {
            priceBuilder.append(StringUtils.isEmpty(lastPrice) ? "-" : lastPrice);
            priceBuilder.append("x");
            priceBuilder.append(StringUtils.isEmpty(modelPrice) ? "-" : modelPrice);
        }
        pricesText.setText(priceBuilder.toString());
    }

    /**
     * Field initializers run before the constructor body, so this is already non-null when the
     * constructor attaches it. The selection is cast to Integer, so the adapter's items must be
     * Integers.
     */
    public final TwsSpinnerEditor.OnItemSelectedListener legSelectorListener =
            new TwsSpinnerEditor.OnItemSelectedListener() {
        @Override
        public void onItemSelected(TwsSpinnerEditor editor, int index) {
            if (LegRowHolder.this.leg == null) {
                return;
            }
            Integer qty = (Integer) editor.getSelection();
            LegRowHolder.this.leg.setQuantity(qty);
            TextView textView = LegRowHolder.this.quantityText;
            textView.setText(qty.toString());
            LegRowHolder.this.notifyChanged();
        }
    };

    /**
     * Only drops the leg; the views and their listeners stay attached.
     */
    public void unbind() {
        this.leg = null;
    }

    public View getRootView() {
        return this.rowView;
    }

    /**
     * Exactly one container is shown: the display row when editMode is false, the editor when it
     * is true.
     */
    public void setEditMode(boolean editMode) {
        BaseUIUtil.setVisibleOrGone(this.rowContainer, !editMode);
        BaseUIUtil.setVisibleOrGone(this.editorContainer, editMode);
    }
}
