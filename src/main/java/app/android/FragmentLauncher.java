package app.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import zenralio.shared.util.DirectDebitUtils;

/**
 * Interface for launching platform fragments.
 * This abstraction allows launching without direct fragment classes.
 */
public interface FragmentLauncher {

    /**
     * Shows a fragment.
     *
     * @param fragment the fragment to show
     * @param addToBackStack whether to add to back stack
     */
    void showFragment(Fragment fragment, boolean addToBackStack);

    /**
     * Checks if the fragment is currently showing.
     *
     * @param activity the activity
     * @return true if fragment is showing
     */
    boolean isShowing(Activity activity);

    /**
     * Opens a fragment for the specified activity.
     *
     * @param activity the activity
     * @param data the Direct Debit data
     */
    void openFragment(Activity activity, DirectDebitUtils.DirectDebitData data);


    /**
     * Launches a fragment activity.
     *
     * @param context the context
     * @param isNativeApp whether native app
     * @param isWhiteListed whether URL is whitelisted
     */
    void launch(Context context, boolean isNativeApp, boolean isWhiteListed);

    /**
     * Creates an intent for the default fragment.
     *
     * @param context Android context
     * @return Intent to launch the default fragment
     */
    Intent createDefaultIntent(Context context);

    /**
     * Creates an intent for a custom Fragment.
     *
     * @param context    Android context
     * @param data    the Direct Debit data
     * @return Intent to launch the custom fragment
     */
    Intent createIntent(Context context,
                        DirectDebitUtils.DirectDebitData data);
}
