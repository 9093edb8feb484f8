/*
 * Wraps two arguments, first then second, into a list from ArrayUtil.toUnmodifiableList.
 */
package zenralio.activity.contractdetails4.config;

import zenralio.activity.base.ArrayUtil;

import java.util.List;

public abstract class PairList {
    public static List toList(final Object value1, final Object value2) {
        return ArrayUtil.toUnmodifiableList(new Object[]{value1, value2});
    }
}
