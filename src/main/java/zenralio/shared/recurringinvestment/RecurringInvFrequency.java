package zenralio.shared.recurringinvestment;

/** How often a recurring investment buys, by the server's code and the name shown to the user. */
public final class RecurringInvFrequency {
    public final String code;
    public final String displayName;

    public RecurringInvFrequency(String code, String displayName) {
        this.code = code;
        this.displayName = displayName;
    }

    public String displayName() {
        return displayName;
    }
}
