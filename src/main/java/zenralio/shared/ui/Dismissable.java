/*
 * Declares a single no-argument dismiss method for implementers.
 */
package zenralio.shared.ui;

public interface Dismissable {
    void dismiss();
}
