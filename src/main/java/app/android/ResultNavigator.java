package app.android;

import android.content.Context;

/**
 * Navigates from a context using an integer id.
 */
public interface ResultNavigator {
    /**
     * refId chooses the destination; ServiceLocator exposes it as getResultNavigatorInstance.
     */
    void navigateTo(final Context context, int refId);
}
