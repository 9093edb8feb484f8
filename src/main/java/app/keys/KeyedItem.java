package app.keys;

import zenralio.shared.ui.table.TableItem;

/**
 * A table item that also exposes a string key.
 */
public interface KeyedItem extends TableItem {

	String getKey();

	/** Whether the row is selected in an edit list; rows outside edit lists are never selected. */
	default boolean isSelected() {
		return false;
	}

	default void setSelected(boolean selected) {
	}

	/** Whether the user marked the row to be removed when the edit list is saved. */
	default boolean isMarkedForDelete() {
		return false;
	}

}
