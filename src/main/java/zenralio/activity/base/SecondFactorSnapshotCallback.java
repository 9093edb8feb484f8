/*
 * Handles a screener catalog reply. A failure is reported as a toast. Otherwise the catalog is
 * checked, and one factor snapshot request is built from its first asset class. That request's own
 * nested callback toasts either the failure or the number of scores returned. Each toast goes
 * through BaseUIUtil.runWhenReady on the activity given at construction.
 */
package zenralio.activity.base;

import android.app.Activity;
import android.widget.Toast;

import zenralio.shared.util.BaseUIUtil;

import java.util.Collections;
import java.util.List;

import app.pricechart.FactorScoreList;

import selvetro.FactorDefinitions;
import selvetro.FactorScreener;
import selvetro.ScreenerCatalog;
import selvetro.SelvetroManager;

import utils.StringCallback;

/**
 * The second factor snapshot test: like FactorSnapshotCallback, from the first asset class of the
 * custom metadata, but with no filter (the price factor only), then reports the instrument count.
 */
class SecondFactorSnapshotCallback implements StringCallback {

    private final Activity activity;

    SecondFactorSnapshotCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(final String error) {
        BaseUIUtil.runWhenReady(() -> Toast.makeText(activity, "Error occurred: " + error, Toast.LENGTH_SHORT).show());
    }

    @Override
    public void onSuccess(Object result) {
        // The checks run in order, so with no asset classes that message is shown even when the
        // selvetro list is also empty. A request is sent only when both lists have entries.
        final ScreenerCatalog metadata = (ScreenerCatalog) result;
        final List<ScreenerCatalog.AssetClassSelector> assetClasses = metadata.getAssetClasses();
        if (assetClasses.isEmpty()) {
            BaseUIUtil.runWhenReady(() -> FactorSnapshotCallback.showNoAssetClassesMessage(activity));
        } else if (metadata.getSelvetro().isEmpty()) {
            BaseUIUtil.runWhenReady(() -> FactorSnapshotCallback.showNoSelvetroMessage(activity));
        } else {
            final ScreenerCatalog.AssetClassSelector selector = assetClasses.get(0);
            // The request takes the first asset class's screener type and locations, an empty
            // filter list, and a single factor selection named price with the value -1 as given.
            final FactorScreener request = new FactorScreener(selector.getScreenerType(), Collections.emptyList(),
                    selector.getLocations(), List.of(new FactorDefinitions.FactorSelection("price", -1)));
            SelvetroManager.getInstance().requestFactorSnapshotWith(request, new StringCallback() {
                @Override
                public void onResult(final String error) {
                    BaseUIUtil.runWhenReady(() -> Toast.makeText(activity, "Second factor snapshot request failed. " + error, Toast.LENGTH_SHORT).show());
                }

                @Override
                public void onSuccess(Object result) {
                    // The count is the size of the reply's score list; for example, 25 scores give
                    // "Got 25 instruments".
                    final int count = ((FactorScoreList) result).getScores().size();
                    BaseUIUtil.runWhenReady(() -> Toast.makeText(activity, "Second response parsed successfully. Got " + count + " instruments", Toast.LENGTH_SHORT).show());
                }
            });
        }
    }
}
