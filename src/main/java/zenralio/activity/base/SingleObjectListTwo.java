/*
 * Wraps one non-null object in a read-only single-element list.
 */
package zenralio.activity.base;

import java.util.List;

public abstract class SingleObjectListTwo {
    public static List wrapInList(Object x) {
        return ImmutableListFactory.toUnmodifiableList(new Object[] {x});
    }
}
