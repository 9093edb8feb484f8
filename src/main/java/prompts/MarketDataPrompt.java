package prompts;

import android.app.Activity;
import android.app.AlertDialog;

import zenralio.app.R;

import control.Record;

/**
 * Tells the user that the contract's prices are needed before an order can be placed from them:
 * the market data of the record's contract is not subscribed.
 */
public final class MarketDataPrompt {
    private MarketDataPrompt() {
    }

    public static void show(Activity activity, Record record) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.market_data_prompt, record != null ? record.getDisplayName() : ""))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
