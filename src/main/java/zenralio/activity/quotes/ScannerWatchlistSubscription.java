/*
 * Search subscription for scanner pages that can add a scanner's symbols to a watchlist through
 * the storage manager.
 */
package zenralio.activity.quotes;

import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.ccpcloud.WatchlistToCcpStorageMgr;

public class ScannerWatchlistSubscription extends QuotesSearchSubscription
{
	public ScannerWatchlistSubscription( BaseSubscription.SubscriptionKey key, String layout) {
		super(key, layout);
	}

	public void addToWatchlist(String scannerId, String name, boolean isRead, boolean collapse)
	{
		// The callback keeps this subscription and the collapse flag for its follow-up task.
		WatchlistToCcpStorageMgr.addSymbolsToWatchlist( scannerId, name, isRead,
				new WatchlistCallback( this, collapse));
	}
}
