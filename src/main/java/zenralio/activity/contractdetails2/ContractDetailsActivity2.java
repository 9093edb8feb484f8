package zenralio.activity.contractdetails2;

import control.Record;

/** Rules of the contract details screen: a partitioned portfolio shows the position per partition. */
public final class ContractDetailsActivity2 {
    private ContractDetailsActivity2() {
    }

    /** The record's position is split over partitions of the portfolio. */
    public static boolean supportPartitionedPortfolio(Record record) {
        return record != null && portfolio.PartitionAllocationData.hasPartitions(
                record.getPartitionAllocationData().getPartitionsForCriteria(p -> true));
    }
}
