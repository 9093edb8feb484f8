/*
 * Fetches a row's disclaimer text through the FYI client while the owning subscription shows an
 * hourglass, then hands it to the subscription for display. doWork posts fetchDisclaimer through
 * the subscription. fetchDisclaimer resolves the row and calls requestDisclaimer with a
 * DisclaimerFetchCallback. The callback posts its result back through the subscription, caches the
 * text on the row model and, while an hourglass is still shown, calls performDisclaimer or shows
 * an error toast.
 */
package zenralio.shared.fyi;

import android.app.Application;
import android.widget.Toast;

import zenralio.shared.activity.base.ActivityBaseHolder;
import zenralio.shared.app.AppContext;

import feature.fyi.lib.model.DisclaimerCallback;
import feature.fyi.lib.model.DisclaimerResponse;

import fyiclient.FyiApiClient;
import fyiclient.FyiRowModel;

import app.android.ServiceLocator;

import app.resources.ids.StringIds;

import strings.StringUtils;

import utils.Logger;

public class FyiDisclaimerLoader extends ActivityBaseHolder.HourglassState {

    public FyiSubscriptionActivityBase subscription;
    public BaseFyiTableModelAdapter.Origin origin;
    public String rowId;

    public FyiDisclaimerLoader(BaseFyiTableModelAdapter.Origin origin, String rowId, final FyiSubscriptionActivityBase subscription) {
        // The qualified super call makes the subscription the enclosing ActivityBaseHolder
        // instance of this inner HourglassState, so the hourglass and the queued hide task belong
        // to that subscription.
        subscription.super(true);
        enqueue(new Runnable() {
            public void run() {
                subscription.hideHourglass(FyiDisclaimerLoader.this);
            }
        });

        this.subscription = subscription;
        this.origin = origin;
        this.rowId = rowId;
    }

    @Override
    public void doWork() {
        subscription.postOnUi(new Runnable() {
            public void run() {
                fetchDisclaimer();
            }
        });
    }

    /**
     * Walks from adapter to table row to row model and stops at the first null; a missing row or a
     * missing client only drops the hourglass and shows no toast.
     */
    public final void fetchDisclaimer() {
        final BaseFyiTableModelAdapter adapter = (BaseFyiTableModelAdapter) subscription.getTableModel().getAdapter();
        final FyiTableRow tableRow = (adapter != null) ? adapter.getRow(this.rowId) : null;
        final FyiRowModel row = (tableRow != null) ? tableRow.getModel() : null;
        if (row == null) {
            subscription.hideHourglass(this);
            return;
        }
        FyiApiClient client = AppContext.instance().getFyiClient();
        if (client != null) {
            client.requestDisclaimer(row.getDisclaimerProperty(), new DisclaimerFetchCallback(row));
        } else {
            subscription.hideHourglass(this);
        }
    }

    public final void showErrorToast() {
        Application application = ServiceLocator.getPlatform().getApplication();
        Toast.makeText(application, StringIds.fyi_disclaimer_error, Toast.LENGTH_LONG).show();
    }

    public class DisclaimerFetchCallback implements DisclaimerCallback {
        private final FyiRowModel row;

        public DisclaimerFetchCallback(FyiRowModel row) {
            this.row = row;
        }

        @Override
        public void onDisclaimer(final DisclaimerResponse result) {
            // Continue handling through the subscription
            subscription.postOnUi(new Runnable() {
                public void run() {
                    handleResult(result);
                }
            });
        }

        /**
         * The text is stored on the row before the hourglass check, so a result that arrives after
         * the hourglass is gone is still cached. A later openDisclaimer then finds a non-empty
         * disclaimer and opens the row without another fetch.
         */
        public final void handleResult(DisclaimerResponse result) {
            String disclaimer = FyiApiClient.extractDisclaimer(result,row.getDisclaimerProperty());
            row.setDisclaimer(disclaimer);
            if(subscription.getHourglass() != null) {
                subscription.hideHourglass(FyiDisclaimerLoader.this);
                if (StringUtils.isEmpty(disclaimer))
                    showErrorToast();
                else {
                    // The adapter is read again here rather than reused from fetchDisclaimer, so
                    // if the table model's adapter is null by now, nothing is displayed.
                    BaseFyiTableModelAdapter adapter = (BaseFyiTableModelAdapter) subscription.getTableModel().getAdapter();
                    if (adapter != null)
                        subscription.performDisclaimer(adapter, disclaimer, origin, rowId);
                }
            }
        }

        @Override
        public void onError(String error) {
            // A failed request ends the wait and logs the message but, unlike an empty result,
            // shows no toast.
            subscription.hideHourglass(FyiDisclaimerLoader.this);
            Logger.error(error);
        }

        @Override
        public void onStatus(int status) {
            // nothing to do
        }
    }
}
