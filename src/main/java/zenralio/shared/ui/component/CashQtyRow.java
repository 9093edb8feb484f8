/*
 * Extends PriceWheel with a quantity-versus-cash switch and a tappable amount. bind sets which
 * controls show and wires the two buttons to a CashCallback; updateSelection records the choice in
 * cashSelected and restyles the buttons or the label. setAmount stores the amount text and privacy
 * flag and pushes them through AmountDisplay, which posts its view update to a Handler. The amount
 * is hidden whenever cash is selected or the currency check fails. createRowView builds the
 * CashActionView that forwards later amounts to the same display.
 */
package zenralio.shared.ui.component;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import zenralio.shared.activity.orders.OrderUtils;
import zenralio.shared.util.BaseUIUtil;

import app.android.ServiceLocator;
import app.resources.AndroidResources;
import app.resources.ids.StringIds;
import app.resources.ids.ViewIds;

import utils.Logger;
import utils.MessageBuilder;

import strings.StringUtils;

public class CashQtyRow extends PriceWheel {

    public final View cashQtyRow;
    public final TextView cashLabel;
    public final View cashRow;
    public TextView leftButton;
    public TextView rightButton;
    public AmountDisplay display;
    public String quantityText;
    public CashCallback listener;
    public CashActionView actionView;
    public boolean cashSelected = false;
    public final View container;

    public String amountText;
    public boolean privacyMode;


    /**
     * Every optional part starts hidden; bind and AmountDisplay decide later what appears.
     */
    public CashQtyRow(ViewGroup v) {
        super(v);
        container = v.findViewById( ViewIds.amountContainer);
        container.setVisibility( View.GONE);
        display = new AmountDisplay( container);
        cashLabel = (TextView) v.findViewById(ViewIds.cashLabel);
        cashLabel.setVisibility( View.GONE);
        cashRow = v.findViewById(ViewIds.cashRow);
        cashRow.setVisibility( View.GONE);
        cashQtyRow = v.findViewById( ViewIds.cashBadge);
        cashQtyRow.setVisibility( View.GONE);

        leftButton = (TextView) v.findViewById(ViewIds.quantityButton);
        rightButton = (TextView) v.findViewById(ViewIds.cashButton);
    }

    /**
     * Replays the last stored amount, so a value set before the row view existed still shows.
     */
    @Override
    public WheelView createRowView( View.OnClickListener orderQtyClickListener, String s) {
        actionView = new CashActionView( getRoot(), orderQtyClickListener, s);
        actionView.refreshAmount( amountText, privacyMode);
        return actionView;
    }

    /**
     * cashSelected can become true only when the two-button row is not used. For example,
     * cash=true with showCash=false sets it true and the label reads the formatted cash quantity.
     * cash=true with showCash=true leaves it false and only selects the right button.
     */
    public void updateSelection( boolean cash, boolean showCash) {
        cashSelected = !showCash && cash;
        if( showCash) {
            leftButton.setSelected( !cash);
            rightButton.setSelected( cash);
        } else {
            cashLabel.setText( cash ? AndroidResources.getFormattedString(StringIds.cashQuantityFormat, quantityText) : AndroidResources.getString( StringIds.quantityLabel));
            display.showAmount( amountText, privacyMode);
        }
    }

    /**
     * use=false hides the button row. use with showCash shows both buttons and the unseen badge.
     * use without showCash shows only the label.
     */
    public void bind( final CashCallback listener, String s, final boolean showCash, final boolean use) {
        quantityText = s;
        this.listener = listener;
        display.setCallback( listener);
        if (use) {
            if (showCash) {
                cashRow.setVisibility( View.VISIBLE);
                leftButton.setText( AndroidResources.getString( StringIds.quantityOption));
                leftButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateSelection( false, showCash);
                        // Reads the field at click time, so the listener from the latest bind is
                        // the one called.
                        CashQtyRow.this.listener.onCancel();
                    }
                });

                rightButton.setText( s);
                rightButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick( View v) {
                        updateSelection( true, showCash);

                        // Marks the badge key seen before hiding the badge, so later binds keep it
                        // hidden through isUnseen.
                        ServiceLocator.getTradingNavigator().getOrdersSubscriptions().markSeen( "CASH_QTY");
                        cashQtyRow.setVisibility( View.GONE);

                        CashQtyRow.this.listener.onConfirm();
                    }
                });

                cashLabel.setVisibility( View.GONE);
                BaseUIUtil.setVisibleOrGone( cashQtyRow, ServiceLocator.getTradingNavigator().getOrdersSubscriptions().isUnseen( "CASH_QTY"));
            } else {
                cashLabel.setVisibility( View.VISIBLE);
                cashRow.setVisibility( View.GONE);
            }
        } else {
            cashRow.setVisibility( View.GONE);
        }
    }

    /**
     * Values are stored even when there is no action view yet, so that createRowView can apply
     * them.
     */
    public void setAmount(String amount, boolean privacyMode) {
        amountText = amount;
        this.privacyMode = privacyMode;

        if( this.actionView != null) {
            actionView.refreshAmount( amount, privacyMode);
        }
    }

    public final class CashActionView extends SelectableWheelView {
        public CashActionView( ViewGroup parent, View.OnClickListener onClickListener, String selectionText) {
            super( parent, onClickListener, selectionText);
        }
        public void refreshAmount( String amountText, boolean privacyMode) {
            if( display != null) {
                display.showAmount( amountText, privacyMode);
            }
        }
    }

    /**
     * Created with Handler's no-argument constructor, so it posts to the looper of the thread that
     * built it.
     */
    public class AmountDisplay extends Handler {
        public final TextView amountView;
        public final View rootView;
        public String amount;
        public boolean privacyMode;
        public CashCallback callback;
        public final Runnable updateRunnable = new Runnable() {
            @Override
            public void run() {
                // Runs after the post and reads the newest amount and flag, so several posts made
                // before it runs all show the latest values.
                boolean supported = !cashSelected && OrderUtils.isSupportedCurrency( amount);
                if( supported) {
                    // Privacy mode wraps the amount in the privacy format string instead of
                    // showing it raw.
                    amountView.setText( privacyMode ? AndroidResources.getFormattedString( StringIds.privacyAmountFormat, amount) : amount);
                    if( rootView.getVisibility() != View.VISIBLE) {
                        rootView.setVisibility( View.VISIBLE);
                    }
                } else {
                    if( rootView.getVisibility() != View.GONE) {
                        rootView.setVisibility( View.GONE);
                    }
                }
            }
        };

        public AmountDisplay( View root) {
            amountView = (TextView) root.findViewById(ViewIds.amountText);
            rootView = root;
            amountView.setText( "");
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty or null amount does nothing. Otherwise the number is cleaned,
                    // parsed and made positive: a cleaned text of -250 reports 250.0. Any
                    // exception from parsing or from the callback is caught and logged.
                    String amountText = amount;
                    if( StringUtils.isNotEmpty( amountText)) {
                        try {
                            String text = MessageBuilder.cleanNumber(amountText);
                            double triggerCashAmount = Math.abs( Double.valueOf( text));
                            callback.onAmountChanged( triggerCashAmount);
                        } catch (Exception ex) {
                            Logger.error(String.format("Unexpected position=%s format", amountText), ex);
                        }
                    }
                }
            });
        }

        public final void setCallback( CashCallback cashCallback) {
            callback = cashCallback;
        }

        /**
         * Stores both values before posting, so the runnable always sees them together.
         */
        public final void showAmount( String amount, boolean privacyMode) {
            this.amount = amount;
            this.privacyMode = privacyMode;
            post( updateRunnable);
        }

    }

    /**
     * onAmountChanged comes from tapping the amount, onCancel from the quantity button and
     * onConfirm from the cash button.
     */
    public interface CashCallback {
        void onAmountChanged( double cash);
        void onCancel();
        void onConfirm();
    }

}
