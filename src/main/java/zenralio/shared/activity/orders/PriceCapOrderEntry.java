/*
 * Rules-driven amount field for a price cap that is never read-only and reacts to price-cap rule
 * changes in addition to whatever rules its superclass accepts.
 */
package zenralio.shared.activity.orders;

import android.view.View;

import java.util.ArrayList;

import orders.OrderRulesType;

public abstract class PriceCapOrderEntry extends RulesOrderEntryField
{

    public PriceCapOrderEntry(OrderEntryDataHolder dataHolder,
                              OrderEntryActivity parentField, ArrayList rates, View fieldContainer,
                              int promptTextId, int promptTextIdActive, BaseOrderField.FieldDescriptor fieldTheme, int rowLayoutId,
                              int fieldTextView, int errorTextView, int realViewId,
                              int hintTextViewId, int hintTextId)
    {
        super(dataHolder, parentField, rates, fieldContainer, promptTextId, promptTextIdActive
                , fieldTheme, rowLayoutId, fieldTextView, errorTextView, realViewId, hintTextViewId, hintTextId);
    }

    @Override
    public boolean isReadOnly() { return false; }

    @Override
    public boolean isRuleApplicable(OrderRulesType rule)
    {
        // Price-cap changes are accepted first; any other rule falls back to the superclass test.
        return OrderRulesType.priceCapChange(rule) ||
                       super.isRuleApplicable(rule);
    }
}
