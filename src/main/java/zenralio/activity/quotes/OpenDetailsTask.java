/*
 * Opens the root page after a scanner's symbols are added to a watchlist, as a task bound to the
 * callback's subscription. onActivity hands the activity to openPage, which pauses quote refresh,
 * starts the root intent through the navigation menu or directly, and then completes the task.
 */
package zenralio.activity.quotes;

import android.app.Activity;
import android.content.Intent;

import zenralio.activity.base.BaseActivity;
import zenralio.activity.base.CollapseManager;
import zenralio.activity.navmenu.NavMenuController;
import zenralio.shared.activity.base.ActivityBaseHolder;

import app.bridge.SubscriptionManager;

public class OpenDetailsTask  extends ActivityBaseHolder.BaseOpenState
{
    public final WatchlistCallback callback;

    public OpenDetailsTask( WatchlistCallback callback) {
        // Qualified superclass call: the callback's subscription becomes the enclosing instance of
        // this inner base class.
        callback.subscription.super();
        this.callback = callback;
    }

    @Override public void onActivity( Activity activity) {
        openPage( (BaseActivity)activity);
    }

    public void openPage( BaseActivity a)
    {
        // With a null activity nothing is started and complete() is not called.
        if( a != null)
        {
            QuotesSubscription qs = SubscriptionManager.getQuotesManager();
            if( qs != null)
                qs.setRefreshEnabled( false);

            Intent intent = CollapseManager.createRootIntent( a);
            if( callback.collapseStackOnDone)
            {
                intent.putExtra( "open_in_root", true);
                NavMenuController.startNavIntent( a, intent);
            }
            else
                a.startActivity( intent);

            complete();
        }
    }
}
