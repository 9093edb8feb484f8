/*
 * Gives the order ticket's editor sheet its view of the ticket: the row values, the text fields
 * behind the price, quantity and amount rows, and the option lists for order type, time in force
 * and market hours. It also carries the calls that pick an option, move focus, switch amount mode
 * or transmit. Order type, time in force and market hours each pair a get-options call with a
 * select call.
 */
package orderform;

import android.widget.EditText;

import app.contracts2.SecurityType;

import zenralio.shared.activity.orders.oe2.MarketHours;
import zenralio.shared.activity.orders.oe2.Oe2EditorType;
import zenralio.shared.ui.component.PriceScale;

import java.util.List;

import control.PositionEventType;
import control.Record;

import orders.Order;
import orders.OrderForm;
import orders.OrderRulesResponse;

/**
 * The impact ticket as its editor sheet sees it: the values of its rows, their input fields and
 * options, and the picks and moves the sheet makes on the ticket.
 */
public interface OrderFormView {
    SecurityType getSecurityType();
    Order getSelectedOrderType();
    double getQuantity();
    OrderForm getSelectedTif();
    String getOrderDescription();
    String getValidationMessage();
    double getStopPrice();
    /**
     * Returned as a raw List, so callers cast each element to what the implementation stores.
     */
    List getTifOptions();
    void transmit();
    PositionEventType getPositionEventType();
    OrderRulesResponse getOrderRules();
    /**
     * Limit price, amount, quantity and stop price rows expose their EditText views beside the
     * numeric getters for the same rows.
     */
    EditText getLimitPriceField();
    EditText getAmountField();
    String getUnitText();
    EditText getQuantityField();
    MarketHours getSelectedMarketHours();
    double getLimitPrice();
    void selectTif(OrderForm valueHolder1);
    PriceScale getPriceScale();
    List getVisibleEditors();
    Record record();
    boolean allowsFractions();
    String getCurrencyText();
    List getMarketHoursOptions();
    boolean isCashQuantityAvailable();
    boolean isAmountMode();
    boolean isMarketHoursLocked();
    List getOrderTypeOptions();
    void selectMarketHours(MarketHours marketHours);
    void selectOrderType(Order order);
    void clearFocus();
    void switchAmountMode(boolean isBackground);
    EditText getStopPriceField();
    /**
     * Takes the same editor type enum that EditorTypeArgs carries.
     */
    void focusEditor(Oe2EditorType editorType);
}
