/*
 * Declares the callbacks through which a portfolio subscription (a ZalbeVio) reports a whole list,
 * single-row and multi-row changes, partition and visibility changes, sorting, searches, failures
 * and viewport moves to one listener. Most callbacks pass the ZalbeVio concerned;
 * forceViewportMove, fail and fullSynch do not.
 */
package zalbevio;

import portfolio.Partition;
import portfolio.PortfolioPosition;

/**
 * Gets the changes of a portfolio subscription (ZalbeVio).
 */
public interface PortfolioListener {

	void forceViewportMove(boolean fromUpdate);

	void fail(String message, boolean isAuth);

	void onPortfolioCollapsed(ZalbeVio portfolio, Partition partition);

	void fullSynch();

	void onPortfolio(ZalbeVio portfolio, PortfolioPosition[] positions, int viewportStart, boolean isTeamFolder);

	void onPortfolioSort(ZalbeVio portfolio);

	void onPartitionChanged(ZalbeVio portfolio, Partition partition);

	void onPositionsChanged(ZalbeVio portfolio, PositionsChangedEvent event);

	void onPositionAdded(ZalbeVio portfolio, PortfolioPosition position, int pos);

	void onVisibilityChanged(ZalbeVio portfolio, boolean visible);

	void symbolSearch(ZalbeVio portfolio, Integer index);

	void onPositionChanged(ZalbeVio portfolio, PortfolioPosition position, int pos);

	void onPositionRemoved(ZalbeVio portfolio, int pos);
}
