/*
 * Keeps the order a ticket follows and filters rules callbacks once that order is done or
 * cancelled. Rules responses and rules errors reach the superclass only while isOrderDone is
 * false; otherwise they are logged and dropped. A preview start builds the order from the preview
 * request and the current rules response. Algo-config and order-rules callbacks go to the
 * controller only when the subscription logic has an algo config or an activity.
 */
package zenralio.shared.activity.orders;

import zenralio.shared.orders.OrderStatus;

import control.Record;

import orders.OrderPreview;
import orders.OrderRulesResponse;
import orders.OrderRulesType;

import strings.StringUtils;

public abstract class AbstractOrderRulesHandler extends
		BaseOrderSubscriptionLogic {

	public final OrderSubscriptionLogic holder;
	public OrderPreview order;
	public boolean rulesApplied;
	public Double limitPrice;

	public AbstractOrderRulesHandler(OrderScreenInfo orderScreenInfo) {
		super(orderScreenInfo);
        holder = orderScreenInfo.subscriptionLogic();
	}

	/**
	 * The status is normalized before the done-or-cancelled test. With no order set the result is
	 * false, so callbacks still pass through.
	 */
	public boolean isOrderDone() {
		OrderPreview order = getOrder();
		return order != null
				&& OrderStatus.doneOrCancelled(StringUtils.normalize(order.status()));
	}



	public void setLimitPrice(Double limitPrice) {
		this.limitPrice = limitPrice;
	}

	public void setOrder(OrderPreview order) {
		this.order = order;
	}

	public OrderPreview getOrder() {
		return order;
	}

	/** The ticket follows a placed order: that order is the ticket's. */
	@Override
	public void onPreviewStart() {
		setOrder(getPreviewRequest().createRequest(getRulesResponse()));
	}

	@Override
	public void onRulesResponse(OrderRulesResponse response,
			OrderRulesType rulesType, String conidEx, char indicator,
			Record recordHint) {
		if (!isOrderDone()) {
			super.onRulesResponse(response, rulesType, conidEx, indicator,
					recordHint);
		} else {
			BaseOrderSubscriptionLogic.LOG.warning("Order done: handleOrderRules ignored");
		}
	}

	public boolean isRulesApplied() {
		return rulesApplied;
	}

	@Override
	public void showRulesError(OrderRulesType rulesType, String errorMsg) {
		if (!isOrderDone()) {
			super.showRulesError(rulesType, errorMsg);
		} else {
			BaseOrderSubscriptionLogic.LOG.warning(String.format(
					"Order done:handleOrderRulesFail \"%s\" ignored",
					errorMsg));
		}
	}

	@Override
	public void onAlgoConfigsChanged() {
		if (holder.ibalgoConfig() != null) {
			getController().processIbalgoConfig();
		}
	}

	@Override
	public void onAlgoConfigsLoaded() {
		if (holder.ibalgoConfig() != null) {
			getController().processIbalgoParameters();
		}
	}

	@Override
	public void onOrderRules(OrderRulesResponse rules, char c) {
		if (holder.activity() != null) {
			getController().processOrderRules(rules, c);
			// Set only after the controller has processed the rules, and it stays false while the
			// holder has no activity.
			rulesApplied = true;
		}

	}
}
