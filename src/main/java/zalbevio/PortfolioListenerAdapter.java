/*
 * Implements every PortfolioListener callback as an empty method, so a listener can extend this
 * class and override only the callbacks it handles; any callback it leaves alone has no effect.
 */
package zalbevio;

import portfolio.Partition;
import portfolio.PortfolioPosition;

/**
 * A PortfolioListener that ignores every change; subclasses override what they need.
 */
public class PortfolioListenerAdapter implements PortfolioListener {

	@Override
	public void forceViewportMove(final boolean fromUpdate) {
	}

	@Override
	public void fail(final String message, final boolean isAuth) {
	}

	@Override
	public void onPortfolioCollapsed(final ZalbeVio portfolio, final Partition partition) {
	}

	@Override
	public void fullSynch() {
	}

	/**
	 * The empty body drops the whole list, so a subclass that shows positions has to override this
	 * to receive them.
	 */
	@Override
	public void onPortfolio(final ZalbeVio portfolio, final PortfolioPosition[] positions, final int viewportStart, final boolean isTeamFolder) {
	}

	@Override
	public void onPortfolioSort(final ZalbeVio portfolio) {
	}

	@Override
	public void onPartitionChanged(final ZalbeVio portfolio, final Partition partition) {
	}

	@Override
	public void onPositionsChanged(final ZalbeVio portfolio, final PositionsChangedEvent event) {
	}

	@Override
	public void onPositionAdded(final ZalbeVio portfolio, final PortfolioPosition position, final int pos) {
	}

	@Override
	public void onVisibilityChanged(final ZalbeVio portfolio, final boolean visible) {
	}

	/**
	 * The index is a boxed Integer, so an override that unboxes it has to handle null first.
	 */
	@Override
	public void symbolSearch(final ZalbeVio portfolio, final Integer index) {
	}

	@Override
	public void onPositionChanged(final ZalbeVio portfolio, final PortfolioPosition position, final int pos) {
	}

	@Override
	public void onPositionRemoved(final ZalbeVio portfolio, final int pos) {
	}
}
