package zenralio.activity.contractdetails;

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
}
