/*
 * Last step of saving a modified screener, which reports the update result with a toast. It holds
 * only its parent. It reaches the activity through parent.parent and the id through the fetch
 * callback, so it relies on those package-private fields of the two earlier callbacks.
 */
package zenralio.activity.base;

import android.app.Activity;
import android.widget.Toast;

import zenralio.shared.util.BaseUIUtil;

import qc.UpdateResult;

import utils.StringCallback;

class ModifiedScreenerSaveCallback implements StringCallback {

    private final ModifiedScreenerFetchCallback parent;

    ModifiedScreenerSaveCallback(ModifiedScreenerFetchCallback parent) {
        this.parent = parent;
    }

    private static void showError(Activity activity, String error) {
        Toast.makeText(activity, "Error occurred: " + error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResult(final String error) {
        Activity activity = parent.parent.activity;
        BaseUIUtil.runWhenReady(() -> showError(activity, error));
    }

    @Override
    public void onSuccess(Object result) {
        handleSaveResult((UpdateResult) result);
    }

    /**
     * The UpdateResult is not read. The toast shows the id taken from the saved list, not a value
     * from the reply.
     */
    void handleSaveResult(UpdateResult result) {
        Activity activity = parent.parent.activity;
        String screenerId = parent.screenerId;
        BaseUIUtil.runWhenReady(() -> showSavedMessage(
                activity,
                screenerId
        ));
    }

    private static void showSavedMessage(Activity activity, String screenerId) {
        Toast.makeText(activity, "Screener with Id " + screenerId + " saved", Toast.LENGTH_SHORT).show();
    }
}
