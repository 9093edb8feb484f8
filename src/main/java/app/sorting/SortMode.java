package app.sorting;

/**
 * How a table column compares its cell values when the user sorts by it.
 */
public enum SortMode {
    /** Values compare as text, ignoring case. */
    TEXT,
    /** Values compare as numbers; values that are not numbers sort last. */
    NUMERIC
}
