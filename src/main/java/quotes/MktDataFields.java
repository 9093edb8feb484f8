/*
 * Turns a raw collection or comma-separated text into an unmodifiable, duplicate-free list of
 * integer column ids in first-seen order, and writes it back as comma-separated text. Every route
 * that ends with no columns gives the shared DEFAULT instance, which is why isDefault only checks
 * for an empty list.
 */
package quotes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/** The market-data columns of one request, written as a comma separated list of column ids. */
public final class MktDataFields {
    /** The columns asked for when a record names none. */
    public static final MktDataFields DEFAULT = new MktDataFields(Collections.<Integer>emptyList());

    private final List<Integer> m_columns;

    private MktDataFields(Collection<Integer> columns) {
        // The copy keeps later changes to the caller's collection out of this instance.
        m_columns = Collections.unmodifiableList(new ArrayList<>(columns));
    }

    public static MktDataFields of(Collection columns) {
        List<Integer> list = new ArrayList<>();
        if (columns != null) {
            for (Object c : columns) {
                // Keeps only the first Integer of each value, so [3, "x", 3, 7] gives [3, 7].
                if (c instanceof Integer && !list.contains(c)) {
                    list.add((Integer) c);
                }
            }
        }
        return list.isEmpty() ? DEFAULT : new MktDataFields(list);
    }

    public static MktDataFields of(marketdata.IntFlags columns) {
        return of(columns != null ? columns.values : null);
    }

    /**
     * A null argument encodes like DEFAULT, as the empty string.
     */
    public static String encode(MktDataFields fields) {
        StringBuilder sb = new StringBuilder();
        if (fields != null) {
            for (Integer c : fields.m_columns) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public static MktDataFields decode(String text) {
        List<Integer> list = new ArrayList<>();
        if (text != null) {
            // Parts that fail to parse are skipped, so "1, 2,,x,3" gives [1, 2, 3], and "" gives
            // DEFAULT.
            for (String part : text.split(",")) {
                try {
                    list.add(Integer.valueOf(part.trim()));
                } catch (NumberFormatException ignored) {
                    // not a column id
                }
            }
        }
        return of(list);
    }

    public List<Integer> columns() { return m_columns; }
    public boolean isDefault() { return m_columns.isEmpty(); }

    @Override
    public String toString() {
        return encode(this);
    }
}
