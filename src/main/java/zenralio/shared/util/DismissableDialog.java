package zenralio.shared.util;

/**
 * A dialog or panel that may hold popups (wheels, drop-downs) which must close with it.
 */
public interface DismissableDialog {
    /** Closes the popups it opened. */
    default void dismissPopups() {
    }

    /** Closes it; by default that closes its popups. */
    default void dismiss() {
        dismissPopups();
    }

    /** Releases what it holds when its owner goes away; closes the popups by default. */
    default void cleanup() {
        dismissPopups();
    }
}
