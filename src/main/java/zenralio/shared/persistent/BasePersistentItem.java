/*
 * Declares an empty abstract class with no fields or methods to inherit.
 */
package zenralio.shared.persistent;

public abstract class BasePersistentItem {
}
