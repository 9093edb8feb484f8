package common;

import java.util.Objects;

import utils.Logger;

/**
 * Null-safe comparisons and defaults (same rules as utils.Logger's value checks).
 */
public final class ValueUtils {
    private ValueUtils() {
    }

    public static boolean equal(Object a, Object b) {
        return Objects.equals(a, b);
    }

    /** Null, or a collection, map, array or text without elements. */
    public static boolean isEmpty(Object value) {
        return Logger.isEmpty(value);
    }

    public static int intOrDefault(Integer value, int defaultValue) {
        return value != null ? value : defaultValue;
    }

    public static boolean booleanOrDefault(Boolean value, boolean defaultValue) {
        return value != null ? value : defaultValue;
    }

    /** Not a set number (null, NaN, infinite or the unset marker). */
    public static boolean isInvalid(Object value) {
        return Logger.isInvalid(value);
    }
}
