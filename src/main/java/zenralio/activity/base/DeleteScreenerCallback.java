/*
 * Deletes the first saved screener through three chained requests. The saved list arrives here,
 * the details of its first entry are fetched, and then that entry is deleted. Each step's
 * onSuccess starts the next step, so a failure at any step shows its error toast and ends the
 * chain. Both nested callbacks capture the screener id from the list, and the fetched details
 * supply the name shown in the final toast.
 */
package zenralio.activity.base;

import android.app.Activity;
import android.widget.Toast;

import zenralio.shared.util.BaseUIUtil;

import java.util.List;

import qc.DeleteResult;
import qc.DeleteScreenerRequest;
import qc.SavedScreener;
import qc.ScreenerDetails;
import qc.ScreenerDetailsRequest;

import selvetro.SelvetroManager;

import utils.StringCallback;

class DeleteScreenerCallback implements StringCallback {

    private final Activity activity;

    DeleteScreenerCallback(Activity activity) {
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
        // This cast checks only the raw List type. A list holding other element types would fail
        // later, at the getId call.
        handleScreenerList((List<SavedScreener>) result);
    }

    void handleScreenerList(List<SavedScreener> savedSelvetro) {
        // An empty list ends the flow with no toast, so the user sees only the "Delete saved
        // screener" message from ScreenerActions.
        if (!savedSelvetro.isEmpty()) {
            // The same id is used for both the details request and the DeleteScreenerRequest
            // below. It is not read back from the fetched details.
            String screenerId = savedSelvetro.get(0).getId();
            SelvetroManager selvetroManager = SelvetroManager.getInstance();
            selvetroManager.requestSavedScreenerDetails(
                    new ScreenerDetailsRequest(screenerId),
                    new StringCallback() {
                        @Override
                        public void onResult(final String error) {
                            // The unqualified showError resolves to the anonymous class's own
                            // instance method, which shadows the outer static one. Both print the
                            // same text.
                            BaseUIUtil.runWhenReady(() -> showError(activity, error));
                        }

                        @Override
                        public void onSuccess(Object result) {
                            handleFetchedScreener((ScreenerDetails) result);
                        }

                        void handleFetchedScreener(ScreenerDetails details) {
                            SelvetroManager.getInstance().deleteScreener(
                                    new DeleteScreenerRequest(screenerId),
                                    new StringCallback() {
                                        @Override
                                        public void onResult(final String error) {
                                            BaseUIUtil.runWhenReady(() -> showError(activity, error));
                                        }

                                        @Override
                                        public void onSuccess(Object result) {
                                            handleDeleteResult((DeleteResult) result);
                                        }

                                        void handleDeleteResult(DeleteResult result) {
                                            // The DeleteResult is not read. The details come from
                                            // the enclosing handleFetchedScreener, fetched before
                                            // the delete, and are used only for the name in this
                                            // toast.
                                            BaseUIUtil.runWhenReady(() -> showScreenerDeleted(activity, details));
                                        }

                                        private void showError(Activity activity, String error) {
                                            Toast.makeText(activity, "Error occurred: " + error, Toast.LENGTH_SHORT).show();
                                        }

                                        private void showScreenerDeleted(Activity activity, ScreenerDetails details) {
                                            Toast.makeText(activity, "Screener with name " + details.getName() + " deleted", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                            );
                        }

                        private void showError(Activity activity, String error) {
                            Toast.makeText(activity, "Error occurred: " + error, Toast.LENGTH_SHORT).show();
                        }
                    }
            );
        }
    }
}
