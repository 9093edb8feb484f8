/*
 * Reports the first of the two predefined selvetro metadata requests started from the HTTP test
 * threads. Success shows "First response parsed successfully" and failure shows the error text.
 * The wording differs from SecondSnapshotCallback's, which shows which request finished, and
 * nothing here fixes which of the two reports first.
 */
package zenralio.activity.base;

import android.app.Activity;
import android.widget.Toast;

import zenralio.shared.util.BaseUIUtil;

import selvetro.PredefinedSelvetro;

import utils.StringCallback;

class FirstSnapshotCallback implements StringCallback {

    private final Activity activity;

    FirstSnapshotCallback(Activity activity) {
        this.activity = activity;
    }

    private static void showFirstParsed(Activity activity) {
        Toast.makeText(activity, "First response parsed successfully", Toast.LENGTH_SHORT).show();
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
        handleResponse((PredefinedSelvetro) result);
    }

    void handleResponse(PredefinedSelvetro predefinedSelvetro) {
        BaseUIUtil.runWhenReady(() -> showFirstParsed(activity));
    }
}
