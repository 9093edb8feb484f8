package orders;

import java.util.Locale;

/**
 * The statuses of an order as status flags (the same numbers as LiveOrderStatusFilterFlagType's
 * flags), and the flag of a status text the server sends.
 */
public final class OrderStatus2 {
    public static final int UNKNOWN = 0;
    public static final int INACTIVE = 1;
    public static final int PENDING_SUBMIT = 2;
    public static final int PRE_SUBMITTED = 3;
    public static final int SUBMITTED = 4;
    public static final int FILLED = 5;
    public static final int PENDING_CANCEL = 6;
    public static final int CANCELLED = 7;
    public static final int WARN_STATE = 8;

    private OrderStatus2() {
    }

    /** The flag of a status text ("Submitted", "Filled"...); UNKNOWN for null or an unknown text. */
    public static int fromText(String status) {
        if (status == null) {
            return UNKNOWN;
        }
        switch (status.trim().toLowerCase(Locale.US).replace(" ", "").replace("_", "")) {
            case "inactive":
            case "rejected":
                return INACTIVE;
            case "pendingsubmit":
                return PENDING_SUBMIT;
            case "presubmitted":
                return PRE_SUBMITTED;
            case "submitted":
            case "modified":
                return SUBMITTED;
            case "filled":
                return FILLED;
            case "pendingcancel":
                return PENDING_CANCEL;
            case "cancelled":
                return CANCELLED;
            default:
                return UNKNOWN;
        }
    }
}
