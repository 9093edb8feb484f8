package zenralio.shared.recurringinvestment;

/**
 * Told when the recurring investments of the account change (RecurringInvestmentManager).
 */
public interface RecurringInvestmentListener {

    void onRecurringInvestmentChanged();
}
