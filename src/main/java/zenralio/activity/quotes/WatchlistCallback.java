/*
 * Turns the watchlist storage result into a follow-up task: an error becomes a snack bar message,
 * and success opens the root page with the kept collapse flag.
 */
package zenralio.activity.quotes;

import utils.StringCallback;

public class WatchlistCallback implements StringCallback
{
    public final ScannerWatchlistSubscription  subscription;
    public final boolean collapseStackOnDone;

    public WatchlistCallback( ScannerWatchlistSubscription subscription, boolean collapse)
    {
        this.subscription = subscription;
        collapseStackOnDone = collapse;
    }

    @Override
    public void onResult(String error) {
        new SnackBarTask( this, error).execute();
    }

    @Override public void onSuccess(Object wtObject) {
        new OpenDetailsTask( this).execute();
    }
}
