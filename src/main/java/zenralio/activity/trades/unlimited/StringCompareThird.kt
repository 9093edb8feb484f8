/*
 * Compares two strings with compareTo; the second must not be null, or !! throws.
 */
package zenralio.activity.trades.unlimited

internal val stringComparatorThird: (String, String?) -> Int = { first, second ->
    first.compareTo(second!!)
}
