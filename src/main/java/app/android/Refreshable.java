package app.android;

/**
 * Implemented by screens that can be refreshed.
 */
public interface Refreshable {
    /**
     * Reloads the screen's data; takes no arguments and returns nothing.
     */
    void refresh();
}
