package validation;

import alerts.AlertInfo;

/**
 * Checks on the contract an alert watches.
 */
public final class ContractChecks {

    private ContractChecks() {
    }

    /** A contract name is valid when it has visible text. */
    public static boolean isValidContract(String contractName) {
        return contractName != null && contractName.trim().length() > 0;
    }

    /** True when both alerts are missing or hold the same data. */
    public static boolean isSameAlert(AlertInfo a, AlertInfo b) {
        return (a == null) ? (b == null) : a.equals(b);
    }
}
