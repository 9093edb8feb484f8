/*
 * Empty abstract class that declares nothing beyond its name.
 */
package zenralio.shared.ui;

public abstract class PlaceholderBaseZ1 {
}
