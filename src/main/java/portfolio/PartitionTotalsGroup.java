package portfolio;

import java.util.List;

/**
 * A record's position totals across the partitions that hold it: the cumulative totals of the
 * position and the totals of each partition (the rows of SummaryRowsBuilder's summary card).
 */
public class PartitionTotalsGroup {
    private final PartitionTotals m_summary;
    private final List<PartitionTotals> m_partitions;

    public PartitionTotalsGroup(PartitionTotals summary, List<PartitionTotals> partitions) {
        m_summary = summary;
        m_partitions = partitions;
    }

    /** The cumulative totals of all partitions. */
    public PartitionTotals getSummary() { return m_summary; }

    /** The totals of each partition, in the server's order. */
    public List<PartitionTotals> getPartitions() { return m_partitions; }
}
