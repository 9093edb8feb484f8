/*
 * Opens the full-screen chart of a record's contract, whose data pairs the record with a details
 * builder made from its conidEx.
 */
package c6;

import android.app.Activity;
import android.content.pm.PackageManager;

import contract.ContractDetailsBuilder;
import control.Record;
import utils.Logger;
import zenralio.activity.contractdetails.ContractDetailsData;
import zenralio.chart.FullScreenChartActivity;

/** Opens the full-screen chart of a contract. */
public final class ChartLauncher {

    private ChartLauncher() {
    }

    public static void openChart(Activity activity, Record record) {
        // Without an activity or a record there is nothing to open, so the call just returns.
        if (activity == null || record == null) {
            return;
        }
        try {
            ContractDetailsData data = new ContractDetailsData(record, new ContractDetailsBuilder(record.getConidEx()));
            activity.startActivity(FullScreenChartActivity.createIntent(activity, false, null, data));
        } catch (PackageManager.NameNotFoundException e) {
            // The exception is only logged, so the caller is not told that no chart opened.
            Logger.logException(e);
        }
    }
}
