package app.android;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.orders.pendingoca.PendingOcaOrderListFragment;
import app.orders.pendingoca.PendingOcaOrderListParams;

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

    /** Shows the pending orders of a one-cancels-another group in the container (once per tag). */
    default void showPendingOcaList(FragmentManager fragmentManager, PendingOcaOrderListParams params, String tag, int containerId) {
        if (fragmentManager.findFragmentByTag(tag) == null) {
            fragmentManager.beginTransaction().replace(containerId, PendingOcaOrderListFragment.newInstance(params), tag).commitAllowingStateLoss();
        }
    }

    /** Removes the fragment under the tag, if there is one. */
    default void removeFragment(FragmentManager fragmentManager, String tag) {
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }
}
