package app.android;

import androidx.fragment.app.FragmentActivity;

/**
 * Interface for navigating between platform fragments.
 * This abstraction allows navigation without direct fragment classes.
 */
public interface FragmentNavigator {

    /**
     * Navigates to a fragment based on the caller URL.
     *
     * @param activity  The host activity
     * @param callerUrl The caller URL identifying which fragment to show
     */
    void navigate(FragmentActivity activity, String callerUrl);
}
