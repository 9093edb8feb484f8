package welvevia;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a strategy reply, in the order the server sent them.
 */
public class StrategyRows {
    public final List rows = new ArrayList();

    public StrategyRows() {
    }

    public StrategyRows(List rows) {
        if (rows != null) {
            this.rows.addAll(rows);
        }
    }

    public int size() {
        return rows.size();
    }

    @Override
    public String toString() {
        return rows.toString();
    }
}
