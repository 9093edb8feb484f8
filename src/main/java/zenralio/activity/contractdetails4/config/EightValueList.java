/*
 * Packs eight arguments, in order, into a list built by ArrayUtil.toUnmodifiableList.
 */
package zenralio.activity.contractdetails4.config;

import zenralio.activity.base.ArrayUtil;

import java.util.List;

public abstract class EightValueList {
    public static List toList(final Object value1, final Object value2, final Object value3, final Object value4, final Object value5, final Object value6, final Object value7, final Object value8) {
        // A fresh array is built on each call, so no array is shared between calls.
        return ArrayUtil.toUnmodifiableList(new Object[]{value1, value2, value3, value4, value5, value6, value7, value8});
    }
}
