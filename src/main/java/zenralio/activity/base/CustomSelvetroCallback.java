/*
 * Reports the result of a custom selvetro metadata request with a toast. A failure shows the error
 * text and a success shows a fixed confirmation. The catalog is never read, so any response of the
 * right type, even an empty one, gives the same message.
 */
package zenralio.activity.base;

import android.app.Activity;
import android.widget.Toast;

import zenralio.shared.util.BaseUIUtil;

import selvetro.ScreenerCatalog;

import utils.StringCallback;

class CustomSelvetroCallback implements StringCallback {

    private final Activity activity;

    CustomSelvetroCallback(Activity activity) {
        this.activity = activity;
    }

    private static void showResponseParsed(Activity activity) {
        Toast.makeText(activity, "Response parsed successfully", Toast.LENGTH_SHORT).show();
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
        // The cast expects requestCustomSelvetroMetadata to deliver a ScreenerCatalog. Any other
        // type throws ClassCastException here.
        handleResponse((ScreenerCatalog) result);
    }

    /**
     * The metadata argument is unused. As in onResult, the toast is passed to
     * BaseUIUtil.runWhenReady instead of being shown directly.
     */
    void handleResponse(ScreenerCatalog metadata) {
        BaseUIUtil.runWhenReady(() -> showResponseParsed(activity));
    }
}
