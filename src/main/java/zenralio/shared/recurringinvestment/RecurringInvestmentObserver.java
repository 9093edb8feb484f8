package zenralio.shared.recurringinvestment;

/**
 * Told by the recurring-investment manager when a screen should show the recurring-investment dialog
 * and when the number of recurring investments changes.
 */
public interface RecurringInvestmentObserver extends account.RecInvestmentListener {

    /** A change of the plans changes their count. */
    @Override
    default void onRecInvestmentChanged() {
        onRecurringCountChanged();
    }

    void onRecurringDialogRequested();

    void onRecurringCountChanged();
}
