package features;

/**
 * The device-authenticator feature: whether it is on, and the tags its screens use for their
 * fragments and transactions.
 */
public class FeatureGate {

    public static volatile boolean enabled = true;

    public static boolean isEnabled() {
        return enabled;
    }

    /** The prefix of the fragment transactions of one authenticator screen. */
    public static String makeTransactionPrefix(String screenCode) {
        return "lorvavia." + screenCode + ".";
    }

    /** The tag of one authenticator screen's controller. */
    public static String keyFor(String screenCode) {
        return "lorvavia." + screenCode;
    }

    /** The outcome of a seamless (approve on this device) authentication: approved, with its passcode. */
    public static class SeamlessFinishResult {
        public final boolean approved;
        public final String passcode;

        public final zenralio.lorvavia.LorvaViaErrorMessages error;

        public SeamlessFinishResult(boolean approved, String passcode) {
            this(approved, passcode, null);
        }

        public SeamlessFinishResult(boolean approved, String passcode, zenralio.lorvavia.LorvaViaErrorMessages error) {
            this.approved = approved;
            this.passcode = passcode;
            this.error = error;
        }

        public boolean hasError() {
            return error != null;
        }

        public zenralio.lorvavia.LorvaViaErrorMessages getError() {
            return error;
        }

        public boolean isApproved() {
            return approved;
        }

        public String getPasscode() {
            return passcode;
        }
    }
}
