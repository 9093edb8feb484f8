/*
 * Turns a custom selvetro catalog into a factor snapshot request and reports the outcome with
 * toasts. handleMetadata checks the catalog, takes the first asset class selector and finds its
 * filter with code "AVGVOLUME_USD". It then builds a FactorScreener from the selector's type and
 * locations, that filter and one "price" factor selection. The nested callback shows how many
 * instruments the snapshot returned, or a message starting "Factor snapshot request failed."
 */
package zenralio.activity.base;

import android.app.Activity;
import android.widget.Toast;

import zenralio.shared.util.BaseUIUtil;

import java.util.List;

import app.pricechart.FactorScoreList;

import selvetro.FactorDefinitions;
import selvetro.FactorScreener;
import selvetro.Filter;
import selvetro.ScreenerCatalog;
import selvetro.SelvetroManager;

import utils.StringCallback;

class FactorSnapshotCallback implements StringCallback {

    private final Activity activity;

    FactorSnapshotCallback(Activity activity) {
        this.activity = activity;
    }

    /**
     * The match is exact and case-sensitive. Because equals is called on the literal, a null code
     * gives false instead of an exception.
     */
    private static boolean isAvgVolumeFilter(Filter.FilterDefinition definition) {
        return "AVGVOLUME_USD".equals(definition.getCode());
    }

    private static void showFilterNotFound(Activity activity) {
        Toast.makeText(activity, "Factor snapshot was not requested. Filter not found", Toast.LENGTH_SHORT).show();
    }

    static void showNoSelvetroMessage(Activity activity) {
        Toast.makeText(activity, "Factor snapshot was not requested. Custom metadata has no selvetro", Toast.LENGTH_SHORT).show();
    }

    static void showNoAssetClassesMessage(Activity activity) {
        Toast.makeText(activity, "Factor snapshot was not requested. Custom metadata has no asset classes", Toast.LENGTH_SHORT).show();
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

    /**
     * Checks run in order: asset classes, then selvetro, then the filter. The first one that
     * fails ends the flow with its own message.
     */
    void handleMetadata(ScreenerCatalog metadata) {
        List<ScreenerCatalog.AssetClassSelector> assetClasses = metadata.getAssetClasses();
        if (!assetClasses.isEmpty()) {
            List<ScreenerCatalog.Screener> selvetro = metadata.getSelvetro();
            // The selvetro list must be non-empty, although no screener goes into the request.
            if (!selvetro.isEmpty()) {
                // Only the first selector is used, and any other asset classes in the catalog are
                // ignored.
                ScreenerCatalog.AssetClassSelector selector = assetClasses.get(0);
                // If several filters share the code, findFirst keeps the earliest one in the
                // selector's list. If none match, the result is null and the filter-not-found
                // toast is shown.
                Filter.FilterDefinition filterDefinition = selector.getFilters().stream()
                        .filter(FactorSnapshotCallback::isAvgVolumeFilter)
                        .findFirst()
                        .orElse(null);
                if (filterDefinition != null) {
                    SelvetroManager selvetroManager = SelvetroManager.getInstance();
                    // The request carries the selector's screener type and locations unchanged. It
                    // also has one filter entry, built from the found definition's id with the
                    // string value "100000", and one factor selection of "price" with -1.
                    FactorScreener request = new FactorScreener(
                            selector.getScreenerType(),
                            List.of(new Filter.FilterEntry(filterDefinition.getId(), "100000")),
                            selector.getLocations(),
                            List.of(new FactorDefinitions.FactorSelection("price", -1))
                    );
                    selvetroManager.requestFactorSnapshotWith(request, new StringCallback() {
                        @Override
                        public void onResult(final String error) {
                            // This call resolves to the nested showError, so request failures read
                            // "Factor snapshot request failed." instead of the outer "Error
                            // occurred:" text.
                            BaseUIUtil.runWhenReady(() -> showError(activity, error));
                        }

                        @Override
                        public void onSuccess(Object result) {
                            handleSnapshot((FactorScoreList) result);
                        }

                        void handleSnapshot(FactorScoreList factorScoreList) {
                            BaseUIUtil.runWhenReady(() -> showSnapshotParsed(activity, factorScoreList));
                        }

                        private void showSnapshotParsed(Activity activity, FactorScoreList factorScoreList) {
                            // The count is the size of getScores(). For a reply with 25 scores the
                            // toast reads "Got 25 instruments".
                            Toast.makeText(activity, "Response parsed successfully. Got " + factorScoreList.getScores().size() + " instruments", Toast.LENGTH_SHORT).show();
                        }

                        private void showError(Activity activity, String error) {
                            Toast.makeText(activity, "Factor snapshot request failed. " + error, Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    BaseUIUtil.runWhenReady(() -> showFilterNotFound(activity));
                }
            } else {
                BaseUIUtil.runWhenReady(() -> showNoSelvetroMessage(activity));
            }
        } else {
            BaseUIUtil.runWhenReady(() -> showNoAssetClassesMessage(activity));
        }
    }
}
