/*
 * Abstract base for decimal order-entry fields. It passes every view id and listener unchanged to
 * DecimalEntryField and adds the data-value round trip: getDataValue formats the current value,
 * and fromDataValue parses that text back into a Double.
 */
package app.orders.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import app.dalvarel.DecimalEntryField;
import zenralio.shared.activity.orders.OrderEntryDataHolder;
import zenralio.shared.activity.orders.OrderEntryEvents;

import java.util.ArrayList;

public abstract class DoubleEditorBase extends DecimalEntryField implements OrderEntryField {

    public DoubleEditorBase(
            ViewGroup wheelPriceInputRowContainer, OrderEntryDataHolder holder,
            Activity activity, ArrayList<OrderEntryField> componentList, View wheelContainerStub,
            int btn_minus_id, int minus_icon_id, int plus_icon_id, int field_id,
            int btn_plus_minus_id, int wheel_container_id,
            OrderEntryEvents.Listener eventHandler) {
        super(wheelPriceInputRowContainer, holder, activity, componentList, wheelContainerStub, btn_minus_id, minus_icon_id, plus_icon_id, field_id, btn_plus_minus_id, wheel_container_id, eventHandler);
    }

    @Override public int getValueKind() { return 0; }

    @Override public Double fromDataValue(String s) { return parseValue(s); }

    /**
     * The saved text is read back by fromDataValue through parseValue, so a subclass that changes
     * one of formatValue or parseValue must keep the two in agreement on the text form.
     */
    @Override public String getDataValue() { return formatValue(getValue()); }
}
