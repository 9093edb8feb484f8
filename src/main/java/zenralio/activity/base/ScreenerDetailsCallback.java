/*
 * Fetches the details of the first saved screener and confirms with a toast naming its id. The
 * saved list arrives in handleScreenerList, and the id of entry 0 is captured by a nested callback
 * passed to requestSavedScreenerDetails. That callback reports either success or the error.
 */
package zenralio.activity.base;

import android.app.Activity;
import android.widget.Toast;

import zenralio.shared.util.BaseUIUtil;

import java.util.List;

import qc.SavedScreener;
import qc.ScreenerDetails;
import qc.ScreenerDetailsRequest;

import selvetro.SelvetroManager;

import utils.StringCallback;

class ScreenerDetailsCallback implements StringCallback {

    private final Activity activity;

    ScreenerDetailsCallback(Activity activity) {
        this.activity = activity;
    }

    private static void showError(Activity activity, String error) {
        Toast.makeText(activity, "Error occurred: " + error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResult(final String error) {
        BaseUIUtil.runWhenReady(() -> showError(activity, error));
    }

    @Override
    public void onSuccess(Object result) {
        handleScreenerList((List<SavedScreener>) result);
    }

    void handleScreenerList(List<SavedScreener> savedSelvetro) {
        // An empty list ends the flow with no toast at all, because the action that starts it
        // shows none either.
        if (!savedSelvetro.isEmpty()) {
            String screenerId = savedSelvetro.get(0).getId();
            SelvetroManager selvetroManager = SelvetroManager.getInstance();
            selvetroManager.requestSavedScreenerDetails(new ScreenerDetailsRequest(screenerId), new StringCallback() {
                @Override
                public void onResult(final String error) {
                    // This call resolves to the nested showError, which shadows the static one and
                    // prints the same text.
                    BaseUIUtil.runWhenReady(() -> showError(activity, error));
                }

                @Override
                public void onSuccess(Object result) {
                    handleDetails((ScreenerDetails) result);
                }

                void handleDetails(ScreenerDetails details) {
                    // The details object is not read. The id in the toast is the one captured from
                    // the list, not a value from the reply.
                    BaseUIUtil.runWhenReady(() -> showDetailsReceived(activity, screenerId));
                }

                private void showDetailsReceived(Activity activity, String screenerId) {
                    Toast.makeText(activity, "Received details for screener with id " + screenerId, Toast.LENGTH_SHORT).show();
                }

                private void showError(Activity activity, String error) {
                    Toast.makeText(activity, "Error occurred: " + error, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
