/*
 * Passes one element as a single-item array to Lists.of to build a list.
 */
package zenralio.activity.base;

import java.util.List;

public abstract class ListUtil {

    public static List listOf(Object elt) {
        return Lists.of(new Object[]{elt});
    }
}
