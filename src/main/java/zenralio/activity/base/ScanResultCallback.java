/*
 * Uses a custom selvetro catalog to request a custom selvetro snapshot, then reports how many
 * contract ids came back. handleScanResult needs at least one asset class and one screener. It
 * combines the first selector's type and locations, the first screener and an empty list into a
 * CustomSnapshotRequest. The nested callback shows the contract count, or "Snapshot request
 * failed." followed by the error.
 */
package zenralio.activity.base;

import android.app.Activity;
import android.widget.Toast;

import zenralio.shared.util.BaseUIUtil;

import java.util.Collections;
import java.util.List;

import app.pricechart.ContractIdList;

import selvetro.CustomSnapshotRequest;
import selvetro.ScreenerCatalog;
import selvetro.SelvetroManager;

import utils.StringCallback;

class ScanResultCallback implements StringCallback {

    private final Activity activity;

    ScanResultCallback(Activity activity) {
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
        handleScanResult((ScreenerCatalog) result);
    }

    void handleScanResult(ScreenerCatalog metadata) {
        List<ScreenerCatalog.AssetClassSelector> selectors = metadata.getAssetClasses();
        if (!selectors.isEmpty()) {
            List<ScreenerCatalog.Screener> selvetro = metadata.getSelvetro();
            if (!selvetro.isEmpty()) {
                ScreenerCatalog.AssetClassSelector selector = selectors.get(0);
                SelvetroManager selvetroManager = SelvetroManager.getInstance();
                // Unlike the other catalog callbacks, this request includes a screener from the
                // catalog, selvetro.get(0), which needs the non-empty check above. The fourth
                // argument is always an empty list.
                CustomSnapshotRequest request = new CustomSnapshotRequest(
                        selector.getScreenerType(),
                        selector.getLocations(),
                        selvetro.get(0),
                        Collections.emptyList()
                );
                selvetroManager.requestCustomSelvetroSnapshotWith(request, new StringCallback() {
                    @Override
                    public void onResult(final String error) {
                        BaseUIUtil.runWhenReady(() -> showSnapshotFailure(activity, error));
                    }

                    @Override
                    public void onSuccess(Object result) {
                        handleSnapshotResponse((ContractIdList) result);
                    }

                    void handleSnapshotResponse(ContractIdList contractIdList) {
                        BaseUIUtil.runWhenReady(() -> showScanSuccess(activity, contractIdList));
                    }

                    private void showSnapshotFailure(Activity activity, String error) {
                        Toast.makeText(activity, "Snapshot request failed. " + error, Toast.LENGTH_SHORT).show();
                    }

                    private void showScanSuccess(Activity activity, ContractIdList contractIdList) {
                        // The count is getConids().size(), so a reply with 40 ids reads "Got 40
                        // contracts".
                        Toast.makeText(activity, "Response parsed successfully. Got " + contractIdList.getConids().size() + " contracts", Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                // These two messages call Toast.makeText directly instead of going through
                // BaseUIUtil.runWhenReady. They therefore run on whichever thread called
                // onSuccess.
                Toast.makeText(activity, "Snapshot was not requested. Custom metadata has no selvetro", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(activity, "Snapshot was not requested. Custom metadata has no asset classes", Toast.LENGTH_SHORT).show();
        }
    }
}
