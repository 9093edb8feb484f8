package orderentry;

import app.orders.editor.OrderEditorState;

import zenralio.shared.activity.orders.EditorRow;
import zenralio.shared.activity.orders.OrderParamValueHolder;
import zenralio.shared.activity.orders.oe2.MarketHours;

import java.util.ArrayList;
import java.util.List;

import orders.OrderPreview;

/**
 * The impact ticket's market-hours row: regular hours or overnight. It is shown only where the
 * order may trade overnight.
 */
public class MarketHoursEditor extends ChoiceEntryEditor {

    public MarketHoursEditor(OrderEditorState state, EditorRow row) {
        super(state, row);
    }

    @Override
    public String labelOf(Object value) {
        String name = ((MarketHours) value).name();
        return name.charAt(0) + name.substring(1).toLowerCase();
    }

    @Override
    public List getOptions() {
        List result = new ArrayList();
        result.add(new OrderParamValueHolder(MarketHours.REGULAR));
        if (isOvernightAllowed()) {
            result.add(new OrderParamValueHolder(MarketHours.OVERNIGHT));
        }
        return result;
    }

    private boolean isOvernightAllowed() {
        return getContext().allowOvernightTradingSwitch() && getRulesResponse().supportsOvernightTrading();
    }

    /** Whether the holder's market hours are among the row's options. */
    public boolean isSupported(OrderParamValueHolder holder) {
        return holder != null && getOptions().contains(holder);
    }

    public boolean isOvernightSelected() {
        Object value = getCurrentValue();
        return value instanceof OrderParamValueHolder && ((OrderParamValueHolder) value).getValue() == MarketHours.OVERNIGHT;
    }

    public void refreshVisibility() {
        setVisible(isOvernightAllowed());
    }

    /** The hours follow the order's time in force: an overnight one is overnight trading. */
    @Override
    public void applyOrder(OrderPreview preview) {
        Object tif = preview != null ? preview.getTimeInForce() : null;
        if (tif != null) {
            applyValue(new OrderParamValueHolder(orders.OrderConstants.isOvernight(tif) ? MarketHours.OVERNIGHT : MarketHours.REGULAR));
        }
    }
}
