package zenralio.activity.contractdetails;

import android.app.Activity;

import accountdialog.ActivityLauncher;
import control.Record;

import strings.StringUtils;

/**
 * What the contract screens tell of a contract's trading state.
 */
public final class ContractDetailsHelper {

    private ContractDetailsHelper() {
    }

    /** The contract can't be traded for the reasons its record lists. */
    public static boolean hasTradingIneligibility(Record record) {
        return record != null && record.getTradingIneligibilityReasons() != null;
    }

    /** The reasons as one text, a reason a line. */
    public static String formatReasons(String[] reasons) {
        StringBuilder sb = new StringBuilder();
        for (String reason : reasons) {
            if (StringUtils.isNotEmpty(reason)) {
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append(reason.trim());
            }
        }
        return sb.toString();
    }

    /** The contract's status says it is not tradable now. */
    public static boolean isRestricted(Record record) {
        return record != null && record.isRestricted();
    }

    /** The trading keys (comma-separated) as one text, a reason a line; empty when there are none. */
    public static String describeRestrictions(String tradingKeys) {
        return StringUtils.isEmpty(tradingKeys) ? "" : formatReasons(tradingKeys.split(","));
    }

    /** Opens the trading-permission settings, with the contract's trading keys as the reason. */
    public static void showTradingDialog(Record record, Activity activity) {
        ActivityLauncher.showTradingPermissionSettings(activity, record == null ? null : record.tradingKeys);
    }
}
