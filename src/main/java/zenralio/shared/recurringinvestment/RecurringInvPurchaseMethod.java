package zenralio.shared.recurringinvestment;

/** What the amount of a recurring investment counts: cash to spend, or shares to buy. */
public enum RecurringInvPurchaseMethod {
    CASH,
    SHARES
}
