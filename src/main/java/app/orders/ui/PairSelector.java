/*
 * Wheel selector over kotlin Pair items. The first element of each pair is the data value, saved
 * and restored through getDataValue and fromDataValue. The second element is the text shown, which
 * parseValue matches against. Both lookups return the first matching item, or null for empty input
 * or when nothing matches.
 */
package app.orders.ui;

import android.view.View;

import app.resources.ids.ViewIds;
import zenralio.shared.activity.orders.OrderEntryEvents;
import app.alrafen.orderentry.OrderEntryScreen;
import zenralio.shared.activity.orders.PairWheelSelector;

import java.util.List;

import strings.StringUtils;
import kotlin.Pair;

public class PairSelector extends PairWheelSelector implements OrderEntryField {
    public PairSelector(OrderEntryScreen scaffold,
                        List<Pair> items,
                        View wheelPriceInputRowContainer,
                        OrderEntryEvents.Listener eventHandler) {
        super(scaffold, items, wheelPriceInputRowContainer, ViewIds.QUAL_ID, ViewIds.QTY, ViewIds.INSTRUMENT, eventHandler);
    }

    @Override public int getValueKind() { return 0; }
    @Override public int getInputLayoutId() { return ViewIds.QUANTITY_ADDITION_SUFFIX; }

    // Looks up an item by its display value (second element)
    @Override public Pair parseValue(String displayValue) {
        // Empty or null text returns null without scanning. Each item's second element must be a
        // String, or the cast throws.
        if (StringUtils.isNotEmpty(displayValue)) {
            for (Pair p : (List<Pair>) getItems()) {
                if (StringUtils.equals(displayValue, (String) p.getSecond()))
                    return p;
            }
        }
        return null;
    }
    // Looks up an item by its data value (first element)
    @Override public Pair fromDataValue(String dataValue) {
        return StringUtils.isNotEmpty(dataValue)
           ? ((List<Pair>) getItems()).stream()
                 .filter(p -> StringUtils.equals(dataValue, (String) p.getFirst()))
                 .findFirst()
                 .orElse(null)
           : null;
    }

    @Override public String getDataValue() { return (String) ((Pair) getValue()).getFirst(); }
    @Override public void onLocalValueChanged(Object localValue) {}
    /**
     * A saved string becomes a pair that uses it as both the data value and the display value, so
     * it still shows as itself.
     */
    @Override public Pair itemFromString(String saved) { return new Pair(saved, saved); }

    @Override public String getDisplayText(Object o) { return displayValueOf((Pair) o); }
    public String displayValueOf(Pair p) { return (String) p.getSecond(); }
}
