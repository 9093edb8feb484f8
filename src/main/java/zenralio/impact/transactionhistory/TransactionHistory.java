package zenralio.impact.transactionhistory;

/**
 * A transaction-history screen, as its subscription (app.orders.rows.TransactionHistoryActivity)
 * keeps it.
 */
public interface TransactionHistory {
}
