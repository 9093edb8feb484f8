/*
 * Callbacks for a single string or a pair of item lists.
 */
package app.contracts2;

import utils.ItemList;

public interface PairListener {
	void onSymbol(String n);
	void onPair(ItemList n,  ItemList path);
}
