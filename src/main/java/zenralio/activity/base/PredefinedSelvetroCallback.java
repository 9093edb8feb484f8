package zenralio.activity.base;

import android.app.Activity;
import android.widget.Toast;

import zenralio.shared.util.BaseUIUtil;

import selvetro.PredefinedSelvetro;

import utils.StringCallback;

/**
 * Only confirms that the predefined selvetro metadata arrived. Its content is not inspected.
 */
class PredefinedSelvetroCallback implements StringCallback {

    private final Activity activity;

    PredefinedSelvetroCallback(Activity activity) {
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
        // The cast expects requestPredefinedSelvetroMetadata to deliver PredefinedSelvetro. Any
        // other type throws ClassCastException.
        handleResponse((PredefinedSelvetro) result);
    }

    void handleResponse(PredefinedSelvetro predefinedSelvetro) {
        BaseUIUtil.runWhenReady(() -> showResponseParsed(activity));
    }
}
