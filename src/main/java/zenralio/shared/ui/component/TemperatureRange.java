package zenralio.shared.ui.component;

import zenralio.shared.activity.orders.OrderUtils;

/**
 * A selection model over a PriceScale. prepare runs before count and lastIndex are copied, and
 * those values are not re-read later.
 */
public class TemperatureRange extends AbstractSelectionModel {

    public final PriceScale ladder;
    public final int count;
    public final int lastIndex;

    public TemperatureRange(PriceScale src) {
        ladder = src;
        src.prepare();
        count = src.getCount();
        lastIndex = src.getLastIndex();
        setValue( src.getDefaultValue());
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public int getLastIndex() {
        return lastIndex;
    }

    public double getCurrentValue() {
        return valueAt( getSelection());
    }

    public double valueAt( int position) {
        return ladder.valueAt( position);
    }

    public int indexOf( double value) {
        return ladder.indexOf( value);
    }

    @Override
    public String getItem( int pos) {
        String result = null;
        // Positions outside [0, count) return null.
        if( pos >= 0 && pos < getCount()) {
            double value = valueAt( pos);
            result = formatValue( value);
        }
        return result;
    }

    public double getMinValue() {
        return ladder.getMinValue();
    }

    public double getMaxValue() {
        // The maximum depends on the current selection.
        return ladder.getMaxValue( getSelection());
    }

    public void setValue(double value) {
        int index = indexOf( value);
        // The index is capped at the last position. No lower bound is applied, so a negative index
        // from indexOf is kept.
        index = Math.min( count - 1, index);
        setSelection( index);
    }

    public String formatValue( double value) {
        return OrderUtils.formatQuantityValue( value);
    }

}
