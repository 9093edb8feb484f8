/*
 * Declares quotes screen actions: showing and hiding progress, refreshing when needed, and opening
 * a watchlist library tab.
 */
package zenralio.activity.quotes;

import zenralio.shared.ccpcloud.WatchlistToCcpStorageMgr;

public interface QuotesView {

    void hideProgressBar();
    void refreshIfNeeded(boolean waitLibraryChanged);

    void showProgressBar();

    void openWatchlistLibrary(WatchlistToCcpStorageMgr.LibraryTab tab);

}
