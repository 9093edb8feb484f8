package recycler;

import rows.EditableRow;

/**
 * An item of an editable recycler table (the page lists of the page editors).
 */
public abstract class RecyclerTableFragmentLogic extends EditableRow {
}
