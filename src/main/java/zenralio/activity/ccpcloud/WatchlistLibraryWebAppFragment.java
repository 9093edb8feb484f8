/*
 * Builds the subscription for the watchlist library web app. It starts from the given init params
 * and then copies the library tab and open mode that WatchlistLibraryWebAppActivity placed in the
 * fragment's arguments onto the subscription, so the page opens on that tab.
 */
package zenralio.activity.ccpcloud;

import melneno.WebAppType;

import zenralio.activity.melneno.restapiwebapp.RestWebAppFragment;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.ccpcloud.WatchlistToCcpStorageMgr;
import zenralio.shared.web.WebAppParams;

/**
 * Shows the watchlist library web app (with the user's SSO session), on the tab and for the
 * purpose its arguments give.
 */
public class WatchlistLibraryWebAppFragment extends RestWebAppFragment<WatchlistLibraryWebAppSubscription> {

    @Override
    public WebAppType webappType() {
        return WebAppType.RestApi_SSO;
    }

    @Override
    public WatchlistLibraryWebAppSubscription newSubscriptionInstance(BaseSubscription.SubscriptionKey key, WebAppParams params) {
        // A null params falls back to an empty WebAppParams, so the subscription always has init
        // data.
        WatchlistLibraryWebAppSubscription subscription = new WatchlistLibraryWebAppSubscription(key, params != null ? params : new WebAppParams());
        if (getArguments() != null) {
            Object tab = getArguments().getSerializable(WatchlistLibraryWebAppActivity.EXTRA_TAB);
            Object mode = getArguments().getSerializable(WatchlistLibraryWebAppActivity.EXTRA_MODE);
            // A missing or wrongly typed argument fails instanceof, even when it is null, and
            // leaves the subscription's defaults USER and FROM_MONITOR in place.
            if (tab instanceof WatchlistToCcpStorageMgr.LibraryTab) {
                subscription.libraryTab = (WatchlistToCcpStorageMgr.LibraryTab) tab;
            }
            if (mode instanceof WatchlistLibraryWebAppSubscription.ScreenOpenMode) {
                subscription.openMode = (WatchlistLibraryWebAppSubscription.ScreenOpenMode) mode;
            }
        }
        return subscription;
    }
}
