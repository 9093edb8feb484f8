/*
 * Describes the state an order editor exposes: its account, session, record, rules, order and
 * side, plus flags that gate editing, input, amending and submission. Its default methods derive
 * from the abstract ones: isPending and isSubmitting echo isSending, getFilledAmount reads
 * getOrderDetails, and updateDecimalInput sets an input's keyboard.
 */
package app.orders.editor;

import zenralio.shared.activity.orders.CryptoDisplayRule;
import zenralio.shared.activity.orders.oe2.Oe2EditorType;

import control.Record;

import orders.OrderPreview;
import orders.OrderRulesResponse;
import orders.OrderTypeToken;
import orders.Order;

import app.contracts2.SecurityType;

import account.Account;

public interface OrderEditorState {
	boolean isEditable();

	boolean allowOvernightTradingSwitch();

	Account getAccount();

	boolean isPriceEnabled();

	boolean isQuantityEnabled();

	SecurityType getSession();

	Record getRecordOrSnapshot();

	void setReadOnly(boolean b);

	void setEditorType(Oe2EditorType type);

	OrderRulesResponse getOrderRules();

	boolean isSubmitEnabled();

	boolean isNewOrder();

	boolean isCloseSide();

	boolean isClosePosition();

	boolean isOvernight();

	Order      getOrderAction();

	boolean isModifying();
	void setOrderMode(boolean naluMode, Oe2EditorType orderType);

	Double getLimitPrice();

	boolean isInputValid();

	String orderOrigin();

	void resetEditorType(Oe2EditorType me);

	CryptoDisplayRule getCryptoDisplayRule();
	OrderPreview.OrderDetails getOrderDetails();

	boolean isSending();
	void setSubmitting(boolean b);

	/** A submit is waiting for its answer. */
	default boolean isPending() {
		return isSending();
	}

	/**
	 * Gives the same answer as isPending, since both read isSending, so an implementer overrides
	 * only isSending and the two stay in step.
	 */
	default boolean isSubmitting() {
		return isSending();
	}

	boolean isAmendable();

	boolean isRefreshing();

	Record record();

	OrderTypeToken getOrderType();

	void clearInputs();
	char      side();

	boolean isTradeReady();

	/** What the fills of the order shown came to so far, or null. */
	default Double getFilledAmount() {
		OrderPreview.OrderDetails details = getOrderDetails();
		// Null details give null instead of a NullPointerException; the details are fetched once,
		// so the check and the read use the same object.
		return details != null ? details.getFilledValue() : null;
	}

	/** Sets the keyboard of an input to number keys, with a decimal point when decimals are allowed. */
	default void updateDecimalInput(boolean hasDecimals, android.widget.TextView input) {
		if (input != null) {
			// With hasDecimals false only TYPE_CLASS_NUMBER is set, which allows digits alone;
			// true ORs in TYPE_NUMBER_FLAG_DECIMAL. A null input is ignored.
			input.setInputType(android.text.InputType.TYPE_CLASS_NUMBER | (hasDecimals ? android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL : 0));
		}
	}
	}
