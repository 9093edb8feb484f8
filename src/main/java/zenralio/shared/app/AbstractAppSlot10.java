/*
 * Empty abstract class; declares no members and adds no behavior.
 */
package zenralio.shared.app;

public abstract class AbstractAppSlot10 {
}
