/*
 * A percent-change entry field that always uses default order rules. It ignores rule updates, and
 * its price rules allow negative and decimal input. It is shown only when cost reporting is
 * allowed and the order is an allocation order using the percent-change method. Values are valid
 * only within a fixed percent range.
 */
package zenralio.shared.activity.orders;

import account.AllocationMethods;

import control.AppLocale;

import app.resources.ids.ViewIds;

import orders.CostReportInfo;
import orders.OrderPreview;
import orders.OrderRulesResponse;

/**
 * Order param item for the pct change allocation method.
 * Ignores order rules passed from outside and uses its own default rules.
 */
public class PctChangeOrderParamItem extends RulesOrderEntryField {
    /**
     * Created once per field and installed in the constructor; the overridden setOrderRules below
     * ignores later updates.
     */
    private final OrderRulesResponse rules = OrderRulesResponse.createDefault();
    private final OrderEntryDataHolder entryHolder;
    private AppLocale pricingHelper;

    public PctChangeOrderParamItem(OrderEntryActivity dataHolder, ClickIgnoreWhilePendingListener.Callback host, OrderEntryDataHolder orderActivityHolder) {
        super(orderActivityHolder, dataHolder, null, dataHolder.findViewById(ViewIds.pctChangeRow), ViewIds.pctChangeLabel, ViewIds.pctChangeValue, host, ViewIds.decreaseButton, ViewIds.increaseButton, ViewIds.decreaseFastButton,
                ViewIds.increaseFastButton);
        this.entryHolder = orderActivityHolder;
        // Calls the parent's setter directly because this class's own override does nothing.
        super.setOrderRules(this.rules);
    }

    @Override
    public void  bindData(Object value) {
        OrderPreview preview = (OrderPreview) value;
        setFromObject(preview.getPctChange());
    }

    @Override
    public AppLocale getPriceRules() {
        // Built once and cached, so later calls return the same object even if the parent's rules
        // change afterwards.
        if (pricingHelper == null) {
            AppLocale rules = super.getPriceRules();
            // Starts from the parent's rules when there are any, otherwise from fresh defaults.
            pricingHelper = (rules != null) ? AppLocale.copyOf(rules) : AppLocale.create();
            pricingHelper.setAllowNegative(true);
            pricingHelper.setAllowDecimals(true);
        }
        return pricingHelper;
    }

    @Override
    public void setOrderRules(OrderRulesResponse rules) {
        // NO-OP
    }

    @Override
    public void refresh() {
        final CostReportInfo costInfo = entryHolder.getCostReportInfo();
        // A missing cost report hides the field instead of failing.
        boolean visible = costInfo != null &&
                costInfo.allowsCostReport() &&
                entryHolder.isAllocationOrder() &&
                entryHolder.allocationMethod() == AllocationMethods.PctChange;
        setPanelVisible(visible);
    }

    @Override
    public String toString() {
        return "OrderParamItemPctChange[double]";
    }

    public boolean isValidPct() {
        Double pct = getValue();

        // An empty or unset value counts as invalid.
        if (pct == null) {
            return false;
        }

        // The bounds are inclusive: -200.0 and 1000.0 pass, while -200.5 and 1000.5 fail.
        return pct >= -200.0 &&  pct <= 1000.0;
    }
}
