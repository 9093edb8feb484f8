/*
 * Copies a collection into a new read-only list, rejecting null elements.
 */
package app.pricechart;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public abstract class Lists {
    public static List unmodifiable(Collection source) {
        List<Object> ret = new ArrayList<>(source.size());
        Iterator iterator = source.iterator();

        while(iterator.hasNext()) {
            Object e = iterator.next();
            // requireNonNull throws NullPointerException on the first null element, so no list is
            // returned.
            ret.add(Objects.requireNonNull(e));
        }

        return Collections.unmodifiableList(ret);
    }
}
