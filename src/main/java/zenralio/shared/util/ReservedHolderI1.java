/*
 * An abstract class with no fields, methods or nested types.
 */
package zenralio.shared.util;

public abstract class ReservedHolderI1 {
}
