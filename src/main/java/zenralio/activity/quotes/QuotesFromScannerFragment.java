/*
 * Shows scanner results as a quote list. It reuses the search fragment with a scanner adapter and
 * a ScannerWatchlistSubscription restored from the fragment arguments. The view adds a scanner
 * panel with two buttons: save stores the current page's symbols, and add-to-monitor passes flags
 * from the arguments to the subscription. Save outcomes come back through
 * ScannerWatchlistMessageCallback and are shown by showSnackBar.
 */
package zenralio.activity.quotes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import zenralio.app.R;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.util.BaseUIUtil;

import contract.ContractDetailsBuilder;
import app.contracts.select.ContractSelectedParcelable;

import control.AppConfig;
import control.Record;

import app.android.DialogHelper;

import html.HtmlUtils;

import quotemodel.PageTracker;
import quotemodel.QuoteRow;
import quotemodel.QuotesModel;

import app.resources.AndroidResources;

import rows.EditableRow;

import utils.StringCallback;

public class QuotesFromScannerFragment extends QuotesSearchFragment
{

    @Override public QuotesAdapter createQuotesAdapter( QuotesModel model, boolean sortable)
    {
        return new ScannerQuotesAdapter( this, this, model, sortable, m_tableRowListener,
                quotesSubscription(), layoutType());
    }

    @Override public QuotesSearchSubscription createSubscription(BaseSubscription.SubscriptionKey subscriptionKey, Object... args) {
        // The passed key and args are ignored; the key comes from createSubscriptionKey() and the
        // saved state from the fragment arguments.
        QuotesSearchSubscription sub = new ScannerWatchlistSubscription( createSubscriptionKey(), layoutType());
        sub.restoreState( getArguments());
        return sub;
    }

    /**
     * Calling this does nothing, so scanner results are not reset or reloaded through it.
     */
    @Override public void refreshIfNeeded( boolean ignoreInitialTab) {}

    @Override public Intent createOpenContractDetailsIntent(ContractDetailsBuilder contractDetails, Record record, ContractSelectedParcelable[] contracts, boolean searchAllMarketRules)
    {
        Intent intent = super.createOpenContractDetailsIntent(contractDetails, record, contracts, searchAllMarketRules);
        // Adds the transparent flag to the details intent built by the parent.
        intent.putExtra( "zenralio.activity.transparent", true );
        return intent;
    }

    @Override public void onListItemClick( int position, RecyclerView.Adapter adapter) {
        EditableRow row = (QuoteRow)((QuotesAdapter)adapter).getRowAt(position);
        // The click goes on unless the detail tag is set and the row is editable. With the tag
        // off, it opens. With the tag on and an editable row, it is swallowed. With the tag on and
        // a read-only row, it opens.
        if( !AppConfig.getInstance().getRecord().getDetailTag() || !row.isEditable())
            super.onListItemClick( position, adapter);
    }

    @Override public void onViewCreatedGuarded(View view, Bundle savedInstanceState)
    {
        super.onViewCreatedGuarded(view, savedInstanceState);
        BaseUIUtil.setVisibleOrGone( view.findViewById( R.id.runned_scanner_panel), true);

        View saveTag = view.findViewById( R.id.save_symbols);
        if( saveTag != null)
            saveTag.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // Saves the symbols of the tracker's current page; the callback below reports
                    // the outcome.
                    PageTracker.saveSymbols( pageTracker().getCurrentModel(), new ScannerWatchlistMessageCallback());
                }
            });

        View addToMonitorTag = view.findViewById( R.id.add_to_monitor);
        if( addToMonitorTag != null)
            addToMonitorTag.setOnClickListener( new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // getArguments() must not be null here; a missing string key reads as null and
                    // a missing boolean as false.
                    Bundle args = getArguments();

                    String scannerId = args.getString( "zenralio.activity.QuotesFromScannerActivity.scannerId");
                    String name = args.getString( "zenralio.quotes.pageName");
                    boolean isRead = args.getBoolean( "zenralio.activity.QuotesFromScannerActivity.scannerReadOnly");
                    boolean collapse = args.getBoolean( "zenralio.intent.collapse.stack.on.done");

                    QuotesSubscription sub = quotesSubscription();
                    // Only a scanner subscription can add to a watchlist; with any other
                    // subscription the click does nothing.
                    if( sub instanceof ScannerWatchlistSubscription)
                    {
                        ScannerWatchlistSubscription ssub = (ScannerWatchlistSubscription)sub;
                        ssub.addToWatchlist( scannerId, name, isRead, collapse);
                    }
                }
            });
    }

    public void showSnackBar( final String message, final boolean succ)
    {
        // A snackbar in the activity's coordinator view is preferred. A long toast on the dialog
        // helper's activity is the fallback, and with neither nothing is shown. The success flag
        // only affects the snackbar.
        BaseUIUtil.runWhenReady( new Runnable() {
            @Override public void run() {
                Activity activity = activity();
                View root = activity != null ? activity.findViewById( R.id.coordinator) : null;
                if( root != null)
                {
                    BaseUIUtil.showSnackbarWithText( activity, root, message, succ);
                }
                else if( DialogHelper.getActivity() != null)
                    Toast.makeText( DialogHelper.getActivity(), message, Toast.LENGTH_LONG).show();
            }
        });
    }

    private class ScannerWatchlistMessageCallback implements StringCallback
    {
        /**
         * A plain result message is shown as a failure.
         */
        @Override
        public void onResult(String message) {
            showSnackBar(message, false);
        }

        @Override
        public void onSuccess(Object result) {
            // The success object must be a String, the watchlist name, or the cast throws.
            showWatchlistAdded( (String)result);
        }

        public void showWatchlistAdded( String name)
        {
            String msg = HtmlUtils.format( AndroidResources.getString(R.string.SCANNER_ADDED_AS_WATCHLIST), name);
            showSnackBar( msg, true);
        }
    }
}
