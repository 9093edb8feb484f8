package app.android;

import android.app.Activity;

/**
 * Activity navigator interface.
 * 
 * Provides access to:
 * - Opening URLs in appropriate activities
 */
public interface ActivityNavigator {

    /**
     * Opens a URL in the appropriate activity.
     *
     * @param currentActivity The current activity context
     * @param url The URL to open
     */
    void navigate(Activity currentActivity, String url);

    /** Opens the position's information (its exercise) for the quote id; goes where navigate takes it. */
    default void openPositionInfo(Activity currentActivity, String quoteId) {
        navigate(currentActivity, quoteId);
    }
}
