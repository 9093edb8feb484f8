/*
 * Abstract quotes adapter whose binding checks each row's record for a crypto label. When one is
 * present, the label goes to the subscription and a freshly created row is bound after the
 * original.
 */
package zenralio.activity.quotes;

import zenralio.activity.base.BaseActivityCallbacks;

import control.Record;

import quotemodel.QuoteRow;
import quotemodel.QuotesModel;
import quotemodel.RowListener;

import rows.EditableRow;

import strings.StringUtils;

public abstract class SymbolQuotesAdapter extends QuotesAdapter
{
    public SymbolQuotesAdapter(BaseActivityCallbacks frame, QuotesModel model, boolean sortable, RowListener rowListener, QuotesSubscription sub, String pageName) {
        super(frame, model, sortable, rowListener, sub, pageName);
    }
    public SymbolQuotesAdapter(BaseActivityCallbacks frame, QuotesModel model, boolean sortable, RowListener rowListener, QuotesSubscription sub, int size, int bulkColumnsCount, int pageLength, String pageName) {
        super(frame, model, sortable, rowListener, sub, size, bulkColumnsCount, pageLength, pageName);
    }


    public void bindRecord( QuoteRow row)
    {
        super.bind(row);

        Record r = row.getRecord();
        // A row with no record, or with an empty label, is bound once only.
        if( r != null)
        {
            String label = r.getCryptoLabel();
            // A crypto label is passed to the subscription and a new row is bound.
            if( StringUtils.isNotEmpty(label))
            {
                getSubscription().setSymbol( label);
                super.bind( createNewRow());
            }
        }
    }

    /**
     * Every bind goes through bindRecord, so the row must be a QuoteRow.
     */
    @Override public void bind( EditableRow row) { bindRecord( (QuoteRow)row); }
}
