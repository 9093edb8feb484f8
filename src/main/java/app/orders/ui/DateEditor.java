/*
 * Date field for order entry that uses fixed ids for the order date and its date picker layout.
 * Its saved data value is the value text, and fromDataValue reads such text back into a Calendar
 * through parseValue.
 */
package app.orders.ui;

import android.app.Activity;
import android.view.View;

import app.resources.ids.ViewIds;
import zenralio.shared.activity.orders.OrderEntryEvents;
import zenralio.shared.activity.orders.OrderEntryMode;
import zenralio.shared.activity.orders.OrderTimeItem;

import java.util.Calendar;

public class DateEditor extends OrderTimeItem implements OrderEntryField {
    public DateEditor(OrderEntryMode orderEntryMode, Activity activity, View wheelPriceInputRowContainer, OrderEntryEvents.Listener eventHandler) {
        super(orderEntryMode, activity, wheelPriceInputRowContainer, ViewIds.ORDER_DATE, ViewIds.LAYOUT_DATE_PICKER, eventHandler);
    }

    @Override public int getValueKind() { return 0; }
    @Override public String getDataValue() { return getValueText(); }

    /**
     * The value is set before the enabled state is refreshed, so the refresh sees the new value.
     */
    public void applyInput(String input) {
        setFromString(input);
        refreshEnabledState();
    }

    @Override public Calendar fromDataValue(String s) { return parseValue(s); }
}
