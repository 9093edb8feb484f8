package ordertable;

/**
 * The empty row at the end of a non-empty orders table (it keeps the last order above the bottom
 * bar). It is an order row without an order, which counts as not working.
 */
public class PlaceholderRow extends OrderRow {
    public PlaceholderRow() {
        super(null);
    }

    @Override
    public boolean isInactive() {
        return true;
    }

    @Override
    public boolean isAuxiliary() {
        return true;
    }
}
