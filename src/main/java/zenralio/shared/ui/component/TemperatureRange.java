package zenralio.shared.ui.component;

import zenralio.shared.activity.orders.OrderUtils;

/**
 * A selection model over a PriceScale. rebuild runs before count and lastIndex are copied, and
 * those values are not re-read later.
 */
public class TemperatureRange extends AbstractSelectionModel {

    public final PriceScale ladder;
    public final int count;
    public final int lastIndex;

    public TemperatureRange(PriceScale src) {
        ladder = src;
        src.rebuild();
        count = src.getCount();
        lastIndex = src.getCount() - 1;
        setValue( src.getStartValue());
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
        return ladder.getMaxValue();
    }

    public void setValue(double value) {
        int index = indexOf( value);
        // The index is capped at the last position. No lower bound is applied, so a negative index
        // from indexOf is kept.
        index = Math.min( count - 1, index);
        setSelection( index);
    }

    /** The selected position (the same as getSelection). */
    public int getSelectedIndex() {
        return getSelection();
    }

    /** The number of positions (the same as getCount). */
    public int getItemCount() {
        return getCount();
    }

    private int m_startIndex;

    /** The first position the wheel shows. */
    public int getStartIndex() {
        return m_startIndex;
    }

    public void setStartIndex( int startIndex) {
        m_startIndex = startIndex;
    }

    public String formatValue( double value) {
        return OrderUtils.formatQuantityValue( value);
    }

}
