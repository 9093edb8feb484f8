/*
 * Declares an empty abstract class with no fields or methods.
 */
package zenralio.shared.ui.component;

public abstract class BaseComponent {
}
