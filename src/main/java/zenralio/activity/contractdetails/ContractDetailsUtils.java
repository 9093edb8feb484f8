package zenralio.activity.contractdetails;

import control.Record;

import portfolio.PartitionTotals;

/**
 * The position held in a record's contract, as the portfolio data of the record gives it.
 */
public class ContractDetailsUtils {

    /**
     * The position totals of the record, or null before the portfolio data arrived; with a
     * partition id only when they are that partition's.
     */
    public static PartitionTotals findPosition(Record record, String partitionId) {
        PartitionTotals totals = record.getPortfolioHolder().getPartitionTotals();
        if (totals == null || partitionId != null && !partitionId.equals(totals.id())) {
            return null;
        }
        return totals;
    }

    /** The position (signed size, e.g. "-100") or null. */
    public static String getPosition(Record record, String partitionId) {
        PartitionTotals totals = findPosition(record, partitionId);
        return totals != null ? totals.position() : null;
    }

    public static String getPositionSize(Record record, String partitionId) {
        return getPosition(record, partitionId);
    }
}
