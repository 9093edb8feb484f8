package com.connection.fix;

/**
 * Separators of the protocol's composite field values, and field value limits.
 */
public final class FixUtils {

    private FixUtils() {
    }

    /** Between the entries of a list value. */
    public static final String ENTRY_SEPARATOR = ";";
    /** Between a key and its value inside an entry. */
    public static final String KEY_VALUE_SEPARATOR = "=";
    /** Between the fields of one entry. */
    public static final String FIELD_SEPARATOR = ":";
    /** Between a path and its key. */
    public static final String KEY_SEPARATOR = "/";
    /** Between the pairs of a mapping value. */
    public static final String PAIR_SEPARATOR = ",";
    /** Between the items of a simple list value. */
    public static final String SEPARATOR = ",";

    /**
     * The value cut to at most maxLen characters; maxLen 0 or less means no limit. Null gives an
     * empty text.
     */
    public static String truncate(String value, int maxLen) {
        if (value == null) {
            return "";
        }
        if (maxLen > 0 && value.length() > maxLen) {
            return value.substring(0, maxLen);
        }
        return value;
    }
}
