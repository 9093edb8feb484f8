/*
 * Single callback for recording that something has been shown.
 */
package zenralio.shared.fyi;

public interface FyiShownMarker{
    void markAsShown();
}
