/*
 * Empty abstract class with no members, state or behavior.
 */
package zenralio.activity.quotes;

public abstract class QuotesSearchBase {}
