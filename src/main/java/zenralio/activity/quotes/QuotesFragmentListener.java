/*
 * Handles row updates and adapter changes for a BaseQuotesFragment. When a row has market data
 * flags, it may post a data-availability recheck to the UI thread and refreshes the row's
 * availability. For delayed or frozen data with no stored availability entry, it may ask the
 * fragment to show a data availability dialog. setFragment can replace or clear the fragment, so
 * every use checks it for null.
 */
package zenralio.activity.quotes;

import zenralio.shared.persistent.PersistentStore;

import control.MktDataAvailability;

import strings.StringUtils;

import datasource.DataAvailabilityInfo;

import quotemodel.QuoteRow;
import quotemodel.RowListener;
import zenralio.shared.activity.base.QuotesAdapterListener;

import app.bridge.SessionManager;

/**
 * Handles various UI callbacks from {@link zenralio.activity.quotes.QuotesAdapter} rows.
 */
public class QuotesFragmentListener implements QuotesAdapterListener, RowListener {

    public BaseQuotesFragment fragment;
    
    public QuotesFragmentListener(BaseQuotesFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Re-checks the data availability of the current fragment.
     */
    public Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            if(fragment != null) fragment.checkDataAvailability();
        }
    };
    
    @Override
    public void onRowUpdated(final QuoteRow row) {
        // Rows without flags are ignored entirely.
        String flags = row.marketData().flags();
        if(flags != null) {
            if(SessionManager.getInstance().isDataCheckEnabled()) {
                if (fragment != null) fragment.getActivity().runOnUiThread(refreshTask);
            }
            
            if(MktDataAvailability.isDelayedOrFrozen(flags)) {
                final String conid = row.contract().code();
                final String main = row.contract().marketCode();
                // For delayed or frozen data, availability is refreshed and a prompt considered
                // only when both the contract code and the market code are non-empty.
                if(StringUtils.isNotEmpty(conid) && StringUtils.isNotEmpty(main)) {
                    row.updateAvailability();
                    if(SessionManager.getInstance().isSnapshotPromptEnabled()) {
                        // The dialog is posted only while no availability entry is stored for this
                        // code and market pair.
                        if(PersistentStore.getInstance().getDataAvailability(conid, main) == null) {
                            if(fragment != null) fragment.getActivity().runOnUiThread(new Runnable() {
                                @Override public void run() {
                                    // Reads the field again on the UI thread, because the fragment
                                    // may have been replaced or cleared after the task was posted.
                                    final BaseQuotesFragment current = fragment;
                                    if(current != null) current.showDataAvailabilityDialog(row.displayName(), new DataAvailabilityInfo(main, conid));
                                }
                            });
                        }
                    }
                }
            } else {
               row.updateAvailability();
            }
        }
    }

    @Override
    public void onAdapterChanged() {
        if(fragment != null) {
            fragment.onQuotesAdapterChanged();
        }
    }

    public void setFragment(BaseQuotesFragment fragment) {
        this.fragment = fragment;
    }
}
