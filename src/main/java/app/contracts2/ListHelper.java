/*
 * Puts its six arguments, in argument order, into an array and returns
 * ImmutableListFactory.toUnmodifiableList of it.
 */
package app.contracts2;

import zenralio.activity.base.ImmutableListFactory;

import java.util.List;

public abstract class ListHelper {

    public static List toList(Object e1, Object e2, Object e3, Object e4, Object e5, Object e6) {
        return ImmutableListFactory.toUnmodifiableList(new Object[]{e1, e2, e3, e4, e5, e6});
    }
}
