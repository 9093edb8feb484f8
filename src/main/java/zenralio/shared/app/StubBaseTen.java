/*
 * Empty abstract class; it declares no fields, methods or constructors.
 */
package zenralio.shared.app;

public abstract class StubBaseTen {
}
