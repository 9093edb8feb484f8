/*
 * Scanner page adapter: the regular quotes columns minus the instrument column.
 */
package zenralio.activity.quotes;

import zenralio.activity.base.BaseActivityCallbacks;

import java.util.List;

import marketdata.ColumnIds;

import quotemodel.QuotesModel;
import quotemodel.RowListener;

public class ScannerQuotesAdapter extends BaseRegularQuotesFragment.RegularQuotesAdapter {
    public final QuotesFromScannerFragment outerFragment;

    public ScannerQuotesAdapter(QuotesFromScannerFragment fragment, BaseActivityCallbacks frame, QuotesModel model, boolean sortable, RowListener rowListener, QuotesSubscription sub, String pageName) {
        fragment.super(frame, model, sortable, rowListener, sub, pageName);
        outerFragment = fragment;
    }

    @Override public List<Integer> getColumns()
    {
        List<Integer> cols = super.getColumns();
        // Integer.valueOf selects remove(Object), so the column id is removed by value rather than
        // used as an index; an absent id leaves the list unchanged.
        cols.remove( Integer.valueOf( ColumnIds.INSTRUMENT.intValue()));
        return cols;
    }
}
