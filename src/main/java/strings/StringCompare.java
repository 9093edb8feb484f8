/*
 * Forwards both equality checks to StringUtils.areEqual, which uses Objects.equals, so two nulls
 * are equal.
 */
package strings;

/**
 * Null-safe equality of texts and values.
 */
public final class StringCompare {
    private StringCompare() {
    }

    public static boolean equal(Object a, Object b) {
        return StringUtils.areEqual(a, b);
    }

    public static boolean equalObjects(Object a, Object b) {
        return StringUtils.areEqual(a, b);
    }
}
