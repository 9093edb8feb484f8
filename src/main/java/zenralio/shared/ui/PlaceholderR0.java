/*
 * Declares an empty abstract type with no fields, methods or behavior.
 */
package zenralio.shared.ui;

public abstract class PlaceholderR0 {
}
