/*
 * Wraps one element in an array and passes it to ImmutableListFactory.toUnmodifiableList, giving a
 * one-element list.
 */
package zenralio.shared.fyi;

import zenralio.activity.base.ImmutableListFactory;

import java.util.List;

public abstract class ListHelper {

    public static List singletonList(Object element) {
        return ImmutableListFactory.toUnmodifiableList(new Object[]{element});
    }
}
