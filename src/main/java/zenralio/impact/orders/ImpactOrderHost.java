package zenralio.impact.orders;

import orders.OrderRulesType;

import zenralio.shared.activity.orders.oe2.Oe2OrderType;

/**
 * The impact ticket's page as its data holder sees it (ImpactOrderEntryDataHolder's host): the
 * edit delegate, plus the fragment-side calls the holder makes.
 */
public class ImpactOrderHost extends ImpactOrderEditDelegate {

    public ImpactOrderHost(ImpactOrderEditFragment fragment) {
        super(fragment);
    }

    /** The impact ticket orders for one account: it has no allocation. */
    public Object getAllocation() {
        return null;
    }

    public String getOrderDescription() {
        return impactFragment.contractDescription();
    }

    /** In order status mode the editors show the placed order and take no input. */
    public boolean isEntryLocked() {
        return impactFragment.isOrderStatusMode();
    }

    public boolean isMarketHoursLocked() {
        return impactFragment.isOrderStatusMode();
    }

    /** Asks the server for the order rules again (e.g. after the order type changed). */
    public void requestOrderRules(OrderRulesType type) {
        applyRulesType(type);
    }

    public void showOrderType(Oe2OrderType orderType) {
        impactFragment.refreshOrderTypeDecoration(orderType);
    }

    /** The order's estimate (its value, or its quantity in amount mode), shown under its label in the bottom panel. */
    public void showValidationMessage(String message) {
        refreshEstimateLabel(message);
    }
}
