/*
 * Second step of saving a modified screener. It receives the details of the screener chosen by
 * SaveModifiedScreenerCallback and builds an UpdateRequest that copies them under a new name. It
 * then passes the save on to ModifiedScreenerSaveCallback. The activity and name flags are read
 * from the parent, and screenerId is kept here so the next step can read it.
 */
package zenralio.activity.base;

import android.app.Activity;
import android.widget.Toast;

import zenralio.shared.util.BaseUIUtil;

import qc.ScreenerDetails;
import qc.UpdateRequest;

import selvetro.SelvetroManager;

import utils.StringCallback;

class ModifiedScreenerFetchCallback implements StringCallback {

    final SaveModifiedScreenerCallback parent;

    final String screenerId;

    ModifiedScreenerFetchCallback(SaveModifiedScreenerCallback parent, String screenerId) {
        this.parent = parent;
        this.screenerId = screenerId;
    }

    private static void showError(Activity activity, String error) {
        Toast.makeText(activity, "Error occurred: " + error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResult(final String error) {
        Activity activity = parent.activity;
        BaseUIUtil.runWhenReady(() -> showError(activity, error));
    }

    @Override
    public void onSuccess(Object result) {
        handleFetchedScreener((ScreenerDetails) result);
    }

    void handleFetchedScreener(ScreenerDetails details) {
        // clearName takes priority over useLongName, so with both set the name is empty. With
        // neither set, a screener named "Alpha" becomes "Alpha MOD".
        String newName = details.getName() + " MOD";
        if (parent.clearName) {
            newName = "";
        } else if (parent.useLongName) {
            newName = "longlonglonglonglonglonglonglonglonglonglonglonglonglongname";
        }
        // Type, locations, filters and factors pass through from the details unchanged. Only the
        // id and the name are set by this code.
        UpdateRequest request = new UpdateRequest(
                screenerId,
                newName,
                details.getScreenerType(),
                details.getLocations(),
                null,
                details.getFilters(),
                details.getFactors()
        );
        SelvetroManager selvetroManager = SelvetroManager.getInstance();
        selvetroManager.updateScreener(request, new ModifiedScreenerSaveCallback(this));
    }
}
