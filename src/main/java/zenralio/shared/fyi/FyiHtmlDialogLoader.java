/*
 * Loads a row's extended HTML through the FYI client behind the subscription's hourglass and opens
 * it with dialog id 99. doWork posts fetchHtml through the subscription, and fetchHtml requests
 * the HTML by row id with an HtmlFetchCallback. The callback's result is posted back, cached on
 * the row model and, while an hourglass remains, either shown or reported with an error toast.
 */
package zenralio.shared.fyi;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.widget.Toast;

import zenralio.shared.activity.base.ActivityBaseHolder;
import zenralio.shared.app.AppContext;

import feature.fyi.lib.model.ExtendedHtmlResponse;

import fyicallback.ExtendedHtmlCallback;

import fyiclient.FyiApiClient;
import fyiclient.FyiRowModel;

import app.android.ServiceLocator;

import app.resources.ids.StringIds;

import strings.StringUtils;

import utils.Logger;

public class FyiHtmlDialogLoader extends ActivityBaseHolder.HourglassState {
    public FyiSubscriptionActivityBase subscription;
    public String rowId;

    public FyiHtmlDialogLoader(String rowId, final FyiSubscriptionActivityBase subscription) {
        // Binds the loader to the subscription as its enclosing instance and queues a task that
        // hides that subscription's hourglass for this loader.
        subscription.super(true);
        enqueue(new Runnable() {
            public void run() {
                subscription.hideHourglass(FyiHtmlDialogLoader.this);
            }
        });

        this.subscription = subscription;
        this.rowId = rowId;
    }

    @Override
    public void doWork() {
        subscription.postOnUi(new Runnable() {
            public void run() {
                fetchHtml();
            }
        });
    }

    public final void fetchHtml() {
        final BaseFyiTableModelAdapter adapter = (BaseFyiTableModelAdapter) subscription.getTableModel().getAdapter();
        final FyiTableRow tableRow = (adapter != null) ? adapter.getRow(this.rowId) : null;
        final FyiRowModel row = (tableRow != null) ? tableRow.getModel() : null;
        FyiApiClient client = AppContext.instance().getFyiClient();
        // Unlike the disclaimer loader, a missing row or client is reported to the user with an
        // error toast once the hourglass is hidden.
        if (row == null || client == null) {
            subscription.hideHourglass(this);
            showErrorToast();
            return;
        }
        client.requestExtendedHtml(row.getId(), new HtmlFetchCallback(row));
    }

    private void showErrorToast() {
        Application application = ServiceLocator.getPlatform().getApplication();
        Toast.makeText(application, StringIds.fyi_extended_html_error, Toast.LENGTH_LONG).show();
    }

    public class HtmlFetchCallback implements ExtendedHtmlCallback {
        private final FyiRowModel row;

        public HtmlFetchCallback(FyiRowModel row) {
            this.row = row;
        }

        public void onExtendedHtml(final ExtendedHtmlResponse result) {
            // Continue handling through the subscription
            subscription.postOnUi(new Runnable() {
                public void run() {
                    handleResult(result);
                }
            });
        }

        public final void handleResult(ExtendedHtmlResponse result) {
            String html = result.getHtml();
            // Caching the HTML on the row lets FyiSubscriptionActivityBase.showExtendedHtml skip
            // the loader on later requests and open the dialog straight from the model.
            row.setExtendedHtml(html);
            if(subscription.getHourglass() != null) {
                subscription.hideHourglass(FyiHtmlDialogLoader.this);
                // An empty result shows the error toast instead of opening a blank dialog.
                if (StringUtils.isEmpty(html))
                    showErrorToast();
                else {
                    Activity activity = subscription.activity();
                    if (activity != null) {
                        Bundle args = new Bundle();
                        // The key and the dialog id match those in showExtendedHtml's cached path,
                        // because both paths open the same dialog.
                        args.putString("extended_html", html);
                        // 99 is the web view dialog id
                        activity.showDialog(99, args);
                    }
                }
            }
        }

        public void onError(String error) {
            // Errors end the wait and are only logged; no toast is shown.
            subscription.hideHourglass(FyiHtmlDialogLoader.this);
            Logger.error(error);
        }

        public void onStatus(int status) {
            // nothing to do
        }
    }
}
