/*
 * An empty abstract class that declares no fields or methods.
 */
package zenralio.shared.activity.orders;

public abstract class AbstractOrderPanel {
}
