/*
 * Uses a custom selvetro catalog to request the predefined factors for the first asset class, then
 * reports the factor count or an error with toasts. handleMetadata checks for asset classes and
 * then for screeners, and either gap ends the flow with its own message. Otherwise a
 * SelectorRequest holding only the first selector's screener type goes to SelvetroManager, and the
 * nested callback handles the reply.
 */
package zenralio.activity.base;

import android.app.Activity;
import android.widget.Toast;

import zenralio.shared.util.BaseUIUtil;

import java.util.List;

import app.pricechart.SelectorRequest;

import selvetro.PredefinedFactors;
import selvetro.ScreenerCatalog;
import selvetro.SelvetroManager;

import utils.StringCallback;

class PredefinedFactorsCallback implements StringCallback {

    private final Activity activity;

    PredefinedFactorsCallback(Activity activity) {
        this.activity = activity;
    }

    private static void showNoSelvetroMessage(Activity activity) {
        Toast.makeText(activity, "Predefined factors was not requested. Custom metadata has no selvetro", Toast.LENGTH_SHORT).show();
    }

    private static void showNoAssetClassesMessage(Activity activity) {
        Toast.makeText(activity, "Predefined factors was not requested. Custom metadata has no asset classes", Toast.LENGTH_SHORT).show();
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
        handleMetadata((ScreenerCatalog) result);
    }

    void handleMetadata(ScreenerCatalog metadata) {
        List<ScreenerCatalog.AssetClassSelector> assetClasses = metadata.getAssetClasses();
        // Asset classes are checked first, so a catalog with neither list shows only the
        // missing-asset-classes message.
        if (!assetClasses.isEmpty()) {
            List<ScreenerCatalog.Screener> selvetro = metadata.getSelvetro();
            // No screener from this list is used below, but an empty list still blocks the
            // request.
            if (!selvetro.isEmpty()) {
                ScreenerCatalog.AssetClassSelector selector = assetClasses.get(0);
                SelvetroManager selvetroManager = SelvetroManager.getInstance();
                // The selector's locations and filters are not sent. The request depends on the
                // screener type alone.
                SelectorRequest request = new SelectorRequest(selector.getScreenerType());
                selvetroManager.requestPredefinedFactors(request, new StringCallback() {
                    @Override
                    public void onResult(final String error) {
                        // This call resolves to the nested showError, so failures read "Predefined
                        // factors request failed." followed by the error.
                        BaseUIUtil.runWhenReady(() -> showError(activity, error));
                    }

                    @Override
                    public void onSuccess(Object result) {
                        handleFactors((PredefinedFactors) result);
                    }

                    void handleFactors(PredefinedFactors factors) {
                        BaseUIUtil.runWhenReady(() -> showFactorsParsed(activity, factors));
                    }

                    private void showFactorsParsed(Activity activity, PredefinedFactors factors) {
                        // For a reply whose getFactors() has 12 entries, the toast reads "Got 12
                        // factors".
                        Toast.makeText(activity, "Response parsed successfully. Got " + factors.getFactors().size() + " factors", Toast.LENGTH_SHORT).show();
                    }

                    private void showError(Activity activity, String error) {
                        Toast.makeText(activity, "Predefined factors request failed. " + error, Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                BaseUIUtil.runWhenReady(() -> showNoSelvetroMessage(activity));
            }
        } else {
            BaseUIUtil.runWhenReady(() -> showNoAssetClassesMessage(activity));
        }
    }
}
