/*
 * Wraps one argument in a one-element array and returns ArrayUtil's list built from it.
 */
package zenralio.activity.contractdetails4.config;

import zenralio.activity.base.ArrayUtil;

import java.util.List;

public abstract class SingleValueListJ0 {
    public static List toList(final Object value) {
        return ArrayUtil.toUnmodifiableList(new Object[]{value});
    }
}
