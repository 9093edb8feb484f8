/*
 * Leaf row that asks the adapter for the header view type, with no children.
 */
package typeahead;

import java.util.List;

public class HeaderRow implements RowItem {
    @Override
    public int getViewType() {
        return QueryContractAdapter.HEADER_VIEW_TYPE;
    }

    @Override
    public List getChildNodes() {
        return null;
    }

    @Override
    public int getChildCount() {
        return 0;
    }
}
