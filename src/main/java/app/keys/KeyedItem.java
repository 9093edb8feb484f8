package app.keys;

import zenralio.shared.ui.table.TableItem;

/**
 * A table item that also exposes a string key.
 */
public interface KeyedItem extends TableItem {

	String getKey();

}
