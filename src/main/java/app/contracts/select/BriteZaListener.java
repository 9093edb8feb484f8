/*
 * Callbacks that a contract search screen reports to its host: search, refresh, cancel and clear
 * actions, symbol and item choices, quick-add-to-watchlist actions and search results. Only pause
 * and resume have default bodies, so implementers may leave those two out.
 */
package app.contracts.select;

import contract.BriteZa;

import java.util.List;

public interface BriteZaListener {

	void onRefreshRequested();

	void onCancel();

	void onClear();

	void onSearch(String query);

	void onSymbolChosen(String symbol, String exchange);

	void onItemSelected(ContractSelectedParcelable parcelable);

	void onItemsSelected(ContractSelectedParcelable[] parcelables);

	void onQuickAdd(BriteZa.QuickAddToWatchlist action);

	void onQuickAddAll(List actions, BriteZa.QuickAddToWatchlist action);

	void onSearchResult(String requestQuery, String requestId, List results, List typeResults, String redirect);

	/** The search screen was paused. */
	default void onPause() {
	}

	/** The search screen was resumed. */
	default void onResume() {
	}
}
