/*
 * Keeps integers in a TreeSet, so they stay sorted and free of duplicates. The of method builds a
 * set from any collection, and toText joins the values in ascending order with commas; toString
 * uses toText.
 */
package marketdata;

import java.util.Collection;
import java.util.TreeSet;

/**
 * A sorted set of integers with a comma-separated text form.
 */
public class IntegerSet {

    public final TreeSet<Integer> values = new TreeSet<>();

    public static IntegerSet of(Collection<Integer> items) {
        IntegerSet set = new IntegerSet();
        // A null collection gives an empty set rather than failing.
        if (items != null) {
            set.values.addAll(items);
        }
        return set;
    }

    /** The text form: the values in order, comma-separated. */
    public static String toText(IntegerSet set) {
        if (set == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // Iteration runs in ascending order, so a set built from 5, 2 and 5 prints as "2,5".
        for (Integer v : set.values) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(v);
        }
        return sb.toString();
    }

    public boolean contains(int v) {
        return values.contains(v);
    }

    @Override
    public String toString() {
        return toText(this);
    }
}
