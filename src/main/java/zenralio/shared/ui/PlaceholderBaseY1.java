/*
 * Empty abstract class that carries no state or behavior.
 */
package zenralio.shared.ui;

public abstract class PlaceholderBaseY1 {
}
