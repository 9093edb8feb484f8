package zenralio.shared.activity.orders;

/**
 * The state behind the classic order ticket's fields.
 */
public abstract class OrderEntryDataHolder extends BaseOrderEntryDataHolder {

    /** The texts of a yes/no entry's two values. */
    public static final String TRUE_TEXT = "Yes";
    public static final String FALSE_TEXT = "No";
}
