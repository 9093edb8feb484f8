package app.alrafen.orderentry;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import zenralio.app.R;
import zenralio.shared.ui.editor.PriceAdapter;
import zenralio.shared.ui.editor.QuantityAdapter;
import zenralio.shared.ui.editor.TwsSpinnerEditor;

import com.google.android.material.tabs.TabLayout;

import alrafen.OrderScreenView;
import alrafen.OrderTypeHolder;
import alrafen.PersistedOrder;

import control.AppLocale;
import control.PriceFormatter;

/**
 * The editor and row fields are assigned in onSubscriptionChanged, and tabs is assigned in
 * bindSubscription.
 */
public class AlraFenSettings extends OrderEntryPanel {
    public TwsSpinnerEditor quantityEditor;
    public TwsSpinnerEditor targetOffsetEditor;
    public TwsSpinnerEditor stopOffsetEditor;
    public TwsSpinnerEditor stopLimitOffsetEditor;
    public Spinner          stopTypeSpinner;
    public TabLayout        tabs;

    public View stopTypeRow;
    public View targetOffsetRow;
    public View stopOffsetRow;
    public View stopLimitOffsetRow;

    public AlraFenSettings(OrderScreenView host, Intent intent) {
        super(host, intent);
    }

    @Override public void bindSubscription(OrderEntryScreen subscription) {
        super.bindSubscription(subscription);

        tabs = (TabLayout) host.findViewById(R.id.tabs);
        setupTabs();
        updateWatermark();
    }

    @Override public int getSpinnerItemLayout() {
        return R.layout.support_simple_spinner_dropdown_item;
    }

    @Override public void onBeforeTransmit() {
        PersistedOrder style = subscription.getOrderPanelStyle();
        // The casts require getSelection to return an Integer here and a Double below, or a
        // ClassCastException follows. The style setter paired with each editor mirrors the getter
        // used to load that editor in onSubscriptionChanged, so a value read from getPrice goes
        // back through setPrice.
        style.setPrice(((Integer) quantityEditor.getSelection()));
        style.setQuantity(((Double) targetOffsetEditor.getSelection()));
        style.setRatio(((Double) stopOffsetEditor.getSelection()));
        style.setOrderType(getOrderType().getType().getName());
        style.setOffset((Double) stopLimitOffsetEditor.getSelection());
        // The current mode is saved so the panel can reopen in it.
        style.setActive(simpleMode);
        style.setEnabled(isAltMode());

        // The limit price is taken from the price display rather than from any editor in this
        // class.
        subscription.setLimitPrice(priceDisplay.getValue());
    }

    @Override public void onAfterBind() {
        // Example: with simpleMode true, the target, stop and stop-type rows are shown, and the
        // stop-limit row is shown only if isStopOrder() is also true. With simpleMode false, all
        // four rows are hidden.
        final int visibility = simpleMode ? View.VISIBLE : View.GONE;
        targetOffsetRow.setVisibility(visibility);
        stopOffsetRow.setVisibility(visibility);
        stopTypeRow.setVisibility(visibility);
        stopLimitOffsetRow.setVisibility(isStopOrder() ? visibility : View.GONE);
    }

    public final TwsSpinnerEditor createEditor(int control, AppLocale display, double value) {
        // The price increment for this value, from the order rules, sets the formatter's
        // precision, so the adapter's steps and text match the tick size. The starting selection
        // is the value formatted by the same locale.
        double     inc    = display.toValue(subscription.getOrderRules().getPriceIncrement(value)).value();
        PriceFormatter format = display.createFormatter(inc);
        PriceAdapter adapter = new PriceAdapter(host.getActivity(), display,
                                                               format.getFormat());
        TwsSpinnerEditor selector = (TwsSpinnerEditor) findView(control);
        selector.setAdapter(adapter);
        selector.setSelection(display.format(value));

        return selector;
    }

    /**
     * The second argument of addTab selects the tab, so simpleMode true starts on COMPLEX and
     * false starts on SIMPLE. The listener is set only after both tabs are added, so these initial
     * selections do not toggle the mode.
     */
    public final void setupTabs() {
        tabs.addTab(tabs.newTab().setText(R.string.SIMPLE), !simpleMode);
        tabs.addTab(tabs.newTab().setText(R.string.COMPLEX), simpleMode);
        tabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            // Any switch to the other tab flips the mode. Reselecting the current tab does
            // nothing.
            @Override public void onTabSelected(TabLayout.Tab tab) {
                handleModeToggle(AlraFenSettings.this);
            }
            @Override public void onTabUnselected(TabLayout.Tab tab) {}
            @Override public void onTabReselected(TabLayout.Tab tab) {}
        });
    }

    /**
     * Visibility is recomputed from the new mode before the buttons are updated and the host is
     * told the change came from the user.
     */
    public final void toggleMode() {
        simpleMode = !simpleMode;
        onAfterBind();
        updateButtonVisibility();
        host.changedByUser(true);
    }

    public static void handleModeToggle(AlraFenSettings self) {
        self.toggleMode();
    }

    public static void handleStopTypeChange(AlraFenSettings self) {
        self.updateStopLimitVisibility();
    }

    public final void updateStopLimitVisibility() {
        // Uses the same rule as the stop-limit line in onAfterBind.
        int visibility = (simpleMode && isStopOrder()) ? View.VISIBLE : View.GONE;
        stopLimitOffsetRow.setVisibility(visibility);
    }

    @Override public OrderTypeHolder getOrderType() {
        // Relies on the spinner's items being OrderTypeHolder instances, and returns null when
        // nothing is selected.
        return (OrderTypeHolder) stopTypeSpinner.getSelectedItem();
    }

    @Override public void onSubscriptionChanged() {
        // One shared listener marks any change to the editors' selections as a user change.
        final TwsSpinnerEditor.ChangeListener changeListener = new TwsSpinnerEditor.ChangeListener() {
            @Override public void onChanged(TwsSpinnerEditor sender, int position) {
                host.changedByUser(true);
            }
        };

        {
            Integer qty = subscription.getOrderRules().getSizeIncrement();
            QuantityAdapter adapter = new QuantityAdapter(host.getActivity(), true, qty);
            quantityEditor = (TwsSpinnerEditor) findView(R.id.quantityEditor);
            quantityEditor.setAdapter(adapter);
            // The persisted value goes through Double.toString, so 5 becomes "5.0" before it is
            // matched in the quantity adapter.
            quantityEditor.setSelection(Double.toString(subscription.getOrderPanelStyle().getPrice()));
            quantityEditor.setOnItemSelectedListener(changeListener);
        }

        // All three offset editors share one price format, while each gets its own increment from
        // its own starting value.
        AppLocale scaleFormatter = getPriceFormat();

        {
            targetOffsetEditor = createEditor(R.id.targetOffsetEditor,
                                              scaleFormatter,
                                              subscription.getOrderPanelStyle().getQuantity());
            targetOffsetEditor.setOnItemSelectedListener(changeListener);
            targetOffsetRow = findView(R.id.alrafen_target_offset_row);
        }

        {
            stopOffsetEditor = createEditor(R.id.stopOffsetEditor,
                                            scaleFormatter,
                                            subscription.getOrderPanelStyle().getRatio());
            stopOffsetEditor.setOnItemSelectedListener(changeListener);
            stopOffsetRow = findView(R.id.alrafen_stop_off_row_RENAME);
        }

        {
            stopLimitOffsetEditor = createEditor(R.id.stopLimitOffsetEditor,
                                                 scaleFormatter,
                                                 subscription.getOrderPanelStyle().getOffset());
            stopLimitOffsetEditor.setOnItemSelectedListener(changeListener);
            stopLimitOffsetRow = findView(R.id.alrafen_stop_limit_offset_row);
        }

        {
            stopTypeSpinner = (Spinner) findView(R.id.stopTypeSpinner);
            // The order-type choices must be set up before the listener is attached and before the
            // initial visibility is computed.
            setupOrderTypeSpinner(stopTypeSpinner);

            AdapterView.OnItemSelectedListener orderTypeListener
                  = new AdapterView.OnItemSelectedListener() {
                @Override public void
                onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Visibility is updated before the host is notified, so the row already
                    // matches the new stop type.
                    handleStopTypeChange(AlraFenSettings.this);
                    host.changedByUser(true);
                }

                @Override public void onNothingSelected(AdapterView<?> parent) {
                }
            };
            stopTypeSpinner.setOnItemSelectedListener(orderTypeListener);
            // Sets the stop-limit row's starting visibility without waiting for a selection event.
            updateStopLimitVisibility();
            stopTypeRow = findView(R.id.alrafen_stop_type_row);
        }
    }
}
