/*
 * Trailing row that carries a permission key. Its expanded flag picks the permission view when
 * true and the show-more view when false, and it has no children.
 */
package typeahead;

import java.util.List;

public class ShowMoreRow implements RowItem {
    public final String expandKey;
    public final boolean expanded;

    public ShowMoreRow(String expandKey, boolean expanded) {
        this.expandKey = expandKey;
        this.expanded = expanded;
    }

    @Override
    public int getViewType() {
        // setFilter passes true for the row in fullItems and passes highlightAll for the row in
        // the shown list.
        return expanded ? QueryContractAdapter.PERMISSION_ROW_VIEW_TYPE :
                QueryContractAdapter.SHOW_MORE_VIEW_TYPE;
    }

    @Override
    public List getChildNodes() {
        return null;
    }

    public String getExpandKey() {
        return expandKey;
    }

    @Override
    public int getChildCount() {
        return 0;
    }
}
