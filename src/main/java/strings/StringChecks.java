/*
 * Forwards both emptiness checks to StringUtils, where null, empty text and empty containers count
 * as empty.
 */
package strings;

/**
 * Emptiness checks of texts (and collections).
 */
public final class StringChecks {
    private StringChecks() {
    }

    public static boolean isNotEmpty(Object value) {
        return StringUtils.isNotEmpty(value);
    }

    public static boolean isEmpty(Object value) {
        return StringUtils.isEmpty(value);
    }
}
