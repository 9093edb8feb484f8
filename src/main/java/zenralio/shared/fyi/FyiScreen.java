/*
 * Exposes a notifications list screen to its helpers: the subscription and views they read, which
 * FYI id to expand, and entry points to deliver an update bundle or to start full authentication
 * for an action when needed.
 */
package zenralio.shared.fyi;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.ui.table.ScrollControlListView;
import zenralio.shared.util.ContextAction;

public interface FyiScreen{
    FyiSubscriptionActivityBase subscription();
    ScrollControlListView listView();

    BaseSubscription getSubscription();

    Activity activity();

    String fyiIdToExpand();

    View contentView();

    void updateArrived(Bundle arg);
    void startFullAuthenticationIfNeeded(ContextAction action);
}
