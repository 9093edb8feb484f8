/*
 * Leaf row that selects the no-results view type and has no children.
 */
package typeahead;

import java.util.List;

public class NoResultsRow implements RowItem {
    @Override
    public int getViewType() {
        return QueryContractAdapter.NO_RESULTS_VIEW_TYPE;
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
