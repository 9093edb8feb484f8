/*
 * Shows a toast with the size of the saved screener list, or the error text if the request fails.
 * This callback is the only feedback for the saved list action.
 */
package zenralio.activity.base;

import android.app.Activity;
import android.widget.Toast;

import zenralio.shared.util.BaseUIUtil;

import java.util.List;

import qc.SavedScreener;

import utils.StringCallback;

/**
 * Reports how many saved selvetro came back. An empty list shows "Received 0 saved selvetro".
 */
class SavedSelvetroCallback implements StringCallback {

    private final Activity activity;

    SavedSelvetroCallback(Activity activity) {
        this.activity = activity;
    }

    private static void showSavedCount(Activity activity, List<SavedScreener> savedSelvetro) {
        Toast.makeText(activity, "Received " + savedSelvetro.size() + " saved selvetro", Toast.LENGTH_SHORT).show();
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
        // This cast checks only the raw List type. The elements are never read, so size() works
        // whatever they hold.
        handleList((List<SavedScreener>) result);
    }

    void handleList(List<SavedScreener> savedSelvetro) {
        BaseUIUtil.runWhenReady(() -> showSavedCount(activity, savedSelvetro));
    }
}
