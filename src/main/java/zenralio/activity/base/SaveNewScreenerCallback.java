/*
 * Creates a new screener from a custom selvetro catalog and reports the saved id with a toast.
 * handleScreenerList takes the first asset class selector and requires it to have locations and a
 * filter with code "AVGVOLUME_USD". It then builds a CreateScreenerRequest named "Sample name"
 * with that filter, the first location code and a "price" factor selection.
 * SelvetroManager.createScreener runs the save, and the nested callback shows either the created
 * id or the error.
 */
package zenralio.activity.base;

import android.app.Activity;
import android.widget.Toast;

import zenralio.shared.util.BaseUIUtil;

import java.util.List;

import qc.CreateScreenerRequest;
import qc.CreatedScreener;

import selvetro.FactorDefinitions;
import selvetro.Filter;
import selvetro.ScreenerCatalog;
import selvetro.SelvetroManager;

import utils.StringCallback;

class SaveNewScreenerCallback implements StringCallback {

    private final Activity activity;

    SaveNewScreenerCallback(Activity activity) {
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
        handleScreenerList((ScreenerCatalog) result);
    }

    void handleScreenerList(ScreenerCatalog result) {
        List<ScreenerCatalog.AssetClassSelector> selectorList = result.getAssetClasses();
        // An empty selector list ends the flow silently, as does an empty location list below.
        // Only a missing filter gets its own toast.
        if (!selectorList.isEmpty()) {
            ScreenerCatalog.AssetClassSelector selector = selectorList.get(0);
            // This is a raw List, so the element type is not checked here. The code below treats
            // each element as a list whose entries have code().
            List locations = selector.getLocations();
            if (!locations.isEmpty()) {
                // findFirst keeps the first matching filter in the selector's order. If none
                // match, the result is null.
                Filter.FilterDefinition filterDefinition = selector.getFilters().stream()
                        .filter(SaveNewScreenerCallback::isAvgVolumeFilter)
                        .findFirst()
                        .orElse(null);
                if (filterDefinition != null) {
                    // Only the outer locations list is checked above. The first inner list must
                    // also hold an entry, or get(0).get(0) throws IndexOutOfBoundsException. The
                    // filter value "100000" and the "price", -1 factor selection are the same as
                    // in FactorSnapshotCallback.
                    CreateScreenerRequest request = new CreateScreenerRequest(
                            "Sample name",
                            selector.getScreenerType(),
                            List.of(new Filter.FilterEntry(filterDefinition.getId(), "100000")),
                            selector.getLocations().get(0).get(0).code(),
                            null,
                            List.of(new FactorDefinitions.FactorSelection("price", -1))
                    );
                    SelvetroManager selvetroManager = SelvetroManager.getInstance();
                    selvetroManager.createScreener(request, new StringCallback() {
                        @Override
                        public void onResult(final String error) {
                            BaseUIUtil.runWhenReady(() -> showError(activity, error));
                        }

                        @Override
                        public void onSuccess(Object result) {
                            handleSaveResult((CreatedScreener) result);
                        }

                        void handleSaveResult(CreatedScreener result) {
                            BaseUIUtil.runWhenReady(() -> showScreenerSaved(activity, result));
                        }

                        private void showError(Activity activity, String error) {
                            Toast.makeText(activity, "Error occurred: " + error, Toast.LENGTH_SHORT).show();
                        }

                        private void showScreenerSaved(Activity activity, CreatedScreener result) {
                            // The id comes from the CreatedScreener result, because the request
                            // itself carries no id.
                            Toast.makeText(activity, "Screener saved: " + result.getId(), Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    BaseUIUtil.runWhenReady(() -> showFilterNotFound(activity));
                }
            }
        }
    }

    private static boolean isAvgVolumeFilter(Filter.FilterDefinition definition) {
        return "AVGVOLUME_USD".equals(definition.getCode());
    }

    private static void showFilterNotFound(Activity activity) {
        Toast.makeText(activity, "Screener was not saved. Filter not found", Toast.LENGTH_SHORT).show();
    }
}
