/*
 * Summary-table subscription for an IA portfolio view. While subscribed, it points the shared
 * portfolio selection at the fallback path, and on unsubscribe it puts back the path captured at
 * construction. It also builds the column spec and the per-path ticker type lists. The partition's
 * own types are added only while the linked IaPartitionFragmentSubscription is hidden, and updates
 * to frozen rows are skipped.
 */
package app.portfolio.ia;

import com.connection.fix.FixUtils;

import app.summary.SummaryColumn;
import app.summary.SummaryRow;
import app.summary.SummaryTableLogic;

import portfolio.PartFlags;

import lists.ListHost;

import zalbevio.PortfolioSelection;

import control.FeatureFlags;

public class IaPortfolioSubscription extends SummaryTableLogic {

	public IaPartitionFragmentSubscription partitionSubscription;
	public final String fallbackPath;
	public String savedGroupId;

	/**
	 * @param posTable        the host of positions table
	 * @param reqId           Initial Request id
	 * @param cancelId        cancelId
	 * @param defaultPath     path used when no portfolio selection is given
	 */
	public IaPortfolioSubscription(
			final ListHost posTable, final int reqId, final int cancelId, final String defaultPath) {
		super(posTable, reqId, cancelId);
		this.fallbackPath = defaultPath;
		// savedGroupId is captured only here, not on each subscribe, so unsubscribe restores the
		// path seen at construction.
		final PortfolioSelection ps = portfolioModel().currentSelection();
		if (ps != null) {
			this.savedGroupId = ps.getPath();
		}
	}

	@Override
	public String pathFor(PortfolioSelection ps) {
		// A null selection maps to the fallback path instead of going to the superclass.
		return ps == null ? fallbackPath
				: super.pathFor(ps);
	}

	@Override
	public void startSubscription() {
		// intentionally does nothing
	}

	@Override
	public void subscribe(final boolean subscribeNow) {
		// Overwrites the shared selection's path before subscribing, so the superclass subscribes
		// for the fallback path.
		final PortfolioSelection ps = portfolioModel().currentSelection();
		if (ps != null) {
			ps.setPath(fallbackPath);
		}
		super.subscribe(subscribeNow);
	}

	@Override
	public String columnSpec() {
		final boolean readOnlyEnabled = FeatureFlags.isReadOnlyEnabled();
		final boolean iaEnabled = FeatureFlags.isIaEnabled();

		final StringBuilder sb = new StringBuilder();

		// Example with both flags on and defaultTickerType() returning T:
		// "1,:ro:ia;2,T:mv:fupl:uplp:ro:ia". With both flags off: "1,;2,T:mv:fupl:uplp:ro".
		sb.append("1,").append(readOnlyEnabled ? ":ro" : "").append(iaEnabled ? ":ia" : "")
				.append(";").append("2").append(",")
				.append(defaultTickerType()).append(":")
				.append("mv").append(":")
				.append("fupl").append(":")
				.append("uplp").append(":")
				.append("ro").append(iaEnabled ? ":ia" : "");

		return sb.toString();
	}

	@Override
	public void unsubscribe(boolean subscribeNow) {
		super.unsubscribe(subscribeNow);
		// restore the saved path
		final PortfolioSelection ps = portfolioModel().currentSelection();
		if (ps != null) {
			ps.setPath(savedGroupId);
		}
	}

	@Override
	public String partitionTickerTypes() {
		final PartFlags flags = new PartFlags();
		flags.add(defaultTickerType());
		flags.add("mv");
		flags.add("fupl");
		flags.add("uplp");
		flags.add("ro");
		flags.add("ia");
		return flags.build();
	}

	@Override
	public String summaryTickerTypes() {
		final PartFlags flags = new PartFlags();
		flags.add("ro");
		flags.add("ia");
		return flags.build();
	}

	@Override
	public void updateCell(int rowNumber, SummaryRow tr, SummaryColumn tc, boolean forceUpdate) {
		// Rows whose data is frozen keep their current cell contents.
		if (!tr.rowData().isFrozen()) {
			super.updateCell(rowNumber, tr, tc, forceUpdate);
		}
	}

	@Override
	public String tickerTypes() {
		String tickerTypes = null;
		// Returns null when the fallback path has no '.'. For "a.b" it yields "a." with the
		// summary types, plus "a.b" with the partition types while the partition is hidden; each
		// entry ends with the entry separator. setPartitionSubscription must be called first
		// whenever the path contains a dot.
		final int i = fallbackPath.indexOf('.');
		if (i != -1) {
			// prefix up to and including the first '.'
			final String pathPrefix = fallbackPath.substring(0, i+1);
			final StringBuilder sb   = new StringBuilder();
			sb.append(pathPrefix).append(FixUtils.KEY_SEPARATOR).append(summaryTickerTypes())
					.append(FixUtils.ENTRY_SEPARATOR);
			if (!partitionSubscription.isVisible()) {
				sb.append(fallbackPath).append(FixUtils.KEY_SEPARATOR).append(partitionTickerTypes())
						.append(FixUtils.ENTRY_SEPARATOR);
			}
			tickerTypes = sb.toString();
		}
		return tickerTypes;
	}

	public void setPartitionSubscription(final IaPartitionFragmentSubscription sub) {
		this.partitionSubscription =  sub;
	}
}
