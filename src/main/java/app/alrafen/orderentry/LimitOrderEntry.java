/*
 * Limit-order subscription that hands price handling to a single OrderSubmitter, built in the
 * constructor from this entry and the given order rules. modifyOrder, getPrice, setPrice and
 * getOrderRules all read or write that submitter.
 */
package app.alrafen.orderentry;

import zenralio.shared.activity.base.BaseSubscription;

import alrafen.OrderController;
import alrafen.OrderSubmitter;

import orders.OrderRulesResponse;

public class LimitOrderEntry extends BaseOrderEntry implements OrderController {

    public LimitOrderEntry(BaseSubscription.Key key, OrderRulesResponse orderRules) {
        super(key);
        this.priceLogic = new OrderSubmitter(this, orderRules);
    }

    @Override
    public void modifyOrder(Long orderId, double price) {
        priceLogic.submit(orderId, price);
    }

    @Override
    public double getPrice() {
        return priceLogic.getLastPrice();
    }

    @Override
    public OrderRulesResponse getOrderRules() {
        return priceLogic.getOrderRules();
    }

    @Override
    public void setPrice(double price) {
        priceLogic.setLastPrice(price);
    }

    public final OrderSubmitter priceLogic;
}
