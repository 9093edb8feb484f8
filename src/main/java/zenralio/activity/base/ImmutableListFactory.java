/*
 * Copies an array into a new ArrayList, rejecting null elements through requireNonNull, and
 * returns a read-only view of that copy.
 */
package zenralio.activity.base;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public abstract class ImmutableListFactory {
    public static List toUnmodifiableList(Object[] array) {
        ArrayList list = new ArrayList(array.length);
        for (Object x : array) {
            list.add(Objects.requireNonNull(x));
        }
        return Collections.unmodifiableList(list);
    }
}
