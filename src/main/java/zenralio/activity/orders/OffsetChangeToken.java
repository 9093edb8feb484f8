/*
 * Declares an empty abstract class with no fields or methods.
 */
package zenralio.activity.orders;

public abstract class OffsetChangeToken {
}
