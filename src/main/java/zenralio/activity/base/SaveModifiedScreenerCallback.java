/*
 * First step of saving a modified screener. It receives the saved screener list, picks the last
 * entry, requests that entry's details and hands the reply to ModifiedScreenerFetchCallback. The
 * activity and the two name flags are package-private, and the later callbacks read them through
 * their parent field.
 */
package zenralio.activity.base;

import android.app.Activity;
import android.widget.Toast;

import zenralio.shared.util.BaseUIUtil;

import java.util.List;

import qc.SavedScreener;
import qc.ScreenerDetailsRequest;

import selvetro.SelvetroManager;

import utils.StringCallback;

class SaveModifiedScreenerCallback implements StringCallback {

    final Activity activity;

    final boolean clearName;

    final boolean useLongName;

    SaveModifiedScreenerCallback(Activity activity, boolean clearName, boolean useLongName) {
        this.activity = activity;
        this.clearName = clearName;
        this.useLongName = useLongName;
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
        handleScreenerList((List<SavedScreener>) result);
    }

    void handleScreenerList(List<SavedScreener> savedSelvetro) {
        if (!savedSelvetro.isEmpty()) {
            // The last entry is chosen, so with three saved screeners the index is 2. An empty
            // list ends the flow with no toast beyond the one shown when the action started.
            int index = savedSelvetro.size() - 1;
            String screenerId = savedSelvetro.get(index).getId();
            SelvetroManager selvetroManager = SelvetroManager.getInstance();
            selvetroManager.requestSavedScreenerDetails(new ScreenerDetailsRequest(screenerId), new ModifiedScreenerFetchCallback(this, screenerId));
        }
    }
}
