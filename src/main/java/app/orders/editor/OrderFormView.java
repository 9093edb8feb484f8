/*
 * Describes an order entry form view: the current order form and order, symbol, price and balance,
 * market hours, rules, the editable price, stop, quantity and notes fields, lists of errors,
 * warnings, options and tabs, and switches to enable or clear the form. It declares methods only
 * and holds no state or logic.
 */
package app.orders.editor;

import android.widget.EditText;

import zenralio.shared.activity.orders.oe2.MarketHours;
import zenralio.shared.activity.orders.oe2.Oe2EditorType;
import zenralio.shared.ui.component.PriceScale;

import control.Record;
import control.PositionEventType;

import java.util.List;

import orders.OrderRulesResponse;
import orders.OrderForm;
import orders.Order;

import app.contracts2.SecurityType;

public interface OrderFormView {

	SecurityType getSession();

	PriceScale   getAlertView();
	OrderForm    getOrderForm();
	void         setOrderForm(OrderForm form);
	Record       record();
	Order        getOrderAction();
	void         setOrderAction(Order order);
	double       getBalance();

	String       getSymbol();
	double       getPrice();
	PositionEventType getQuoteModel();
	EditText     getPriceField();
	EditText     getStopField();
	double       getMinQuantity();
	boolean      isBusy();
	EditText     getQuantityField();

	String       getSubtitle();
	String       getTitle();

	boolean      isFocused();
	MarketHours  getMarketHours();
	void         setMarketHours(MarketHours h);
	void         setEditorTypeView(Oe2EditorType editorType);
	void         submit();

	/**
	 * These are raw List types, so elements come back as Object and callers must cast them.
	 */
	List         getErrors();
	List         getWarnings();
	List         getOptions();
	List         getTabs();

	OrderRulesResponse getRules();

	String       getButtonLabel();
	EditText     getNotesField();
	boolean      isLoading();

	void         clearFields();
	void         setFormEnabled(boolean enable);
	boolean      isFormEnabled();

}
