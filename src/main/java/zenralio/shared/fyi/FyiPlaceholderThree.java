/*
 * Declares an abstract class with no fields, methods or constructors.
 */
package zenralio.shared.fyi;

public abstract class FyiPlaceholderThree {
}
