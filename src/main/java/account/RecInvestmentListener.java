package account;

/** Told when the recurring-investment state of the account changes. */
public interface RecInvestmentListener {
    void onRecInvestmentChanged();
}
