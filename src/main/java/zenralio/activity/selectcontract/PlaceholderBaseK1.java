/*
 * Declares an empty abstract class with no fields or methods of its own.
 */
package zenralio.activity.selectcontract;

public abstract class PlaceholderBaseK1 {
}
