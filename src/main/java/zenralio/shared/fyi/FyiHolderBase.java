/*
 * Declares an empty abstract type that holds no state and no behavior.
 */
package zenralio.shared.fyi;

public abstract class FyiHolderBase {
}
