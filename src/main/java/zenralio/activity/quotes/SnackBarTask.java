/*
 * Task that shows a watchlist error message on the scanner fragment, bound to the callback's
 * subscription as its enclosing instance.
 */
package zenralio.activity.quotes;

import android.app.Activity;

import zenralio.activity.base.BaseActivity;
import zenralio.shared.activity.base.ActivityBaseHolder;

public class SnackBarTask extends ActivityBaseHolder.BaseOpenState
{
    public final WatchlistCallback callback;
    public final String            message;

    public SnackBarTask( WatchlistCallback callback, String message)
    {
        callback.subscription.super();
        this.callback = callback;
        this.message = message;
    }

    @Override public void onActivity(Activity activity) {
        showMessage((BaseActivity)activity);
    }

    public void showMessage(BaseActivity a) {
        // The message appears only when the subscription's current fragment is a scanner fragment,
        // always as a failure; complete() runs either way.
        if( callback.subscription.getCurrentFragment() instanceof QuotesFromScannerFragment)
        {
            QuotesFromScannerFragment f = (QuotesFromScannerFragment)callback.subscription.getCurrentFragment();
            f.showSnackBar( message, false);
        }
        complete();
    }
}
