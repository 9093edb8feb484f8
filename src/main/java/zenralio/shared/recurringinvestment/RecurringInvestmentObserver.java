package zenralio.shared.recurringinvestment;

/**
 * Told by the recurring-investment manager when a screen should show the recurring-investment dialog
 * and when the number of recurring investments changes.
 */
public interface RecurringInvestmentObserver {

    void onRecurringDialogRequested();

    void onRecurringCountChanged();
}
