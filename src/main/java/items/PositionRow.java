package items;

import model.OrderRow;

/** A row of the positions list; it also has the contract's description. */
public interface PositionRow extends OrderRow {
    String description();
}
