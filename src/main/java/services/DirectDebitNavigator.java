package services;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import zenralio.shared.util.DirectDebitUtils;

/**
 * Opens the direct debit screens for DirectDebitUtils, so the shared code does not name the screen
 * classes. The app installs the implementation (see ServiceLocator.directDebitNavigator()).
 */
public interface DirectDebitNavigator {

    /** True when the activity is already showing the direct debit page. */
    boolean isShowing(Activity activity);

    /** Moves the visible direct debit page to the transaction (null: the page's own start). */
    void navigate(Activity activity, DirectDebitUtils.DirectDebitData data);

    /** The intent that opens the direct debit page with no transaction. */
    Intent defaultIntent(Context context);

    /** The intent that opens the direct debit page for the transaction. */
    Intent launchIntent(Context context, DirectDebitUtils.DirectDebitData data);

    /** Starts the key-app setup for the user; source tells the setup where the user came from. */
    void openKeyAppSetup(Context context, String user, String source);
}
