/*
 * Empty abstract class; it has no fields and no methods.
 */
package zenralio.shared.app;

public abstract class AbstractAppSlot12 {
}
