/*
 * Filters market-hours choices. EXTENDED is allowed when there is no order or the order permits
 * extended hours. OVERNIGHT needs order rules that support it plus the holder's switch, and every
 * other value passes.
 */
package zenralio.shared.activity.orders;

import zenralio.shared.activity.orders.oe2.MarketHours;

import orders.Order;
import orders.OrderRulesResponse;

import utils.ObjectFilter;

public class MarketHoursFilter implements ObjectFilter {

    public final BaseOrderEntryDataHolder holder;

    public MarketHoursFilter(BaseOrderEntryDataHolder holder) {
        this.holder = holder;
    }

    public boolean isHoursAllowed( MarketHours marketHours ){
        if( marketHours == MarketHours.EXTENDED ){
            Order order = getHolder().getOrder();
            return order == null || order.isExtendedHoursAllowed();
        } else if( marketHours == MarketHours.OVERNIGHT ) {
            OrderRulesResponse orderRules = holder.getOrderRules();
            return (orderRules != null && orderRules.supportsOvernightTrading()) && holder.allowOvernightTradingSwitch();
        }
        return true;
    }

    @Override
    public boolean accept(Object value) {
        // Values must be MarketHours; anything else fails the cast.
        return isHoursAllowed( (MarketHours) value );
    }

    public BaseOrderEntryDataHolder getHolder() {
        return holder;
    }
}
