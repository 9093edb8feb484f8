/*
 * Declares an empty abstract base type with no members.
 */
package zenralio.shared.ui;

public abstract class PlaceholderBase {}
