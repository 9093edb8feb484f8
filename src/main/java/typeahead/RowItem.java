/*
 * Tree node that also reports its view type to the adapter.
 */
package typeahead;

import zenralio.shared.ui.TreeAdapter;

public interface RowItem extends TreeAdapter.TreeNode {
    int getViewType();
}
