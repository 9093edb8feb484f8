/*
 * Packs five arguments, in order, into a list built by ArrayUtil.toUnmodifiableList.
 */
package zenralio.activity.contractdetails4.config;

import zenralio.activity.base.ArrayUtil;

import java.util.List;

public abstract class FiveValueList {
    public static List toList(final Object value1, final Object value2, final Object value3, final Object value4, final Object value5) {
        // A new array is made per call, so callers never share one.
        return ArrayUtil.toUnmodifiableList(new Object[]{value1, value2, value3, value4, value5});
    }
}
