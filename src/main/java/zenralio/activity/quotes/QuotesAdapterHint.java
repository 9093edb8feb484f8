/*
 * Declares an empty abstract type, passed to QuotesRowAdapter's constructor, which does not use
 * it.
 */
package zenralio.activity.quotes;

public abstract class QuotesAdapterHint {
}
