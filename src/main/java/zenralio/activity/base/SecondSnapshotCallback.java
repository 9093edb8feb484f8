/*
 * Reports the second of the two predefined selvetro metadata requests started from the HTTP test
 * threads. It works like FirstSnapshotCallback except that it shows "Second response parsed
 * successfully". The response is not read, so only its arrival and type matter. Nothing here fixes
 * whether it reports before or after the first request.
 */
package zenralio.activity.base;

import android.app.Activity;
import android.widget.Toast;

import zenralio.shared.util.BaseUIUtil;

import selvetro.PredefinedSelvetro;

import utils.StringCallback;

class SecondSnapshotCallback implements StringCallback {

    private final Activity activity;

    SecondSnapshotCallback(Activity activity) {
        this.activity = activity;
    }

    private static void showSecondParsed(Activity activity) {
        Toast.makeText(activity, "Second response parsed successfully", Toast.LENGTH_SHORT).show();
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
        BaseUIUtil.runWhenReady(() -> showSecondParsed(activity));
    }
}
