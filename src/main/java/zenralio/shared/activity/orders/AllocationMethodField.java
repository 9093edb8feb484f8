/*
 * Entry field for an order's allocation method. It is visible only when cost report info exists,
 * allocation is enabled and the holder reports an allocation account. Typed text maps to a method
 * through findByString. An order preview supplies either a method object or a value whose first
 * character is looked up as a key. The displayed text is the method's code name.
 */
package zenralio.shared.activity.orders;

import account.AllocationMethods;

import android.view.View;

import java.util.List;

import orders.CostReportInfo;
import orders.OrderPreview;

import app.resources.ids.ViewIds;

import strings.StringUtils;

public class AllocationMethodField extends AttachSource{


	public final OrderEntryDataHolder holder;

    public AllocationMethodField(OrderEntryDataHolder holder,
                                 List selectables, View viewHolder,
            ClickIgnoreWhilePendingListener.Listener orderListener) {
		super(holder.getHost(), selectables, viewHolder,
				ViewIds.allocationMethodLabel, ViewIds.allocationMethodValue, ViewIds.allocationMethodEdit,
                orderListener);
		this.holder = holder;
	}

	@Override
	public AllocationMethods parseInvalid(String string) {
		return AllocationMethods.INVALID;
	}

	@Override
	public AllocationMethods parseValue(String string) {
		// Empty text gives null rather than a lookup.
		return !StringUtils.isEmpty(string) ? AllocationMethods
				.findByString(string) : null;
	}

    @Override
    public void applyValue(Object value) {
        // The value must be an OrderPreview. A value that is not a method is converted through the
        // first character of its string form. A null method leaves the current value unchanged.
        Object methodObject = ((OrderPreview) value).allocationMethod();
        if (methodObject instanceof AllocationMethods) {
            setValue((AllocationMethods) methodObject);
        } else if (methodObject != null) {
            setValue(AllocationMethods.findByKey(methodObject
                    .toString().charAt(0)));
        }
    }

	@Override
	public String formatValue(Object realValue) {
		return formatMethod((AllocationMethods) realValue);
	}

	@Override
	public void updateSupport() {
        CostReportInfo reportInfo = holder.getCostReportInfo();
        // Missing cost report info hides the field.
        boolean supported = reportInfo != null
                && reportInfo.isAllocationEnabled()
                && holder.isAllocationAccount();
        setVisible(supported);
    }

    public String formatMethod(AllocationMethods realValue) {
        return realValue == null ? null : realValue
            .codeName();
    }

}
