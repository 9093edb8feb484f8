package portfolio;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** The partitions (allocation parts of a portfolio) that hold a record's contract, with their totals. */
public class PartitionAllocationData {
    private final List<PartitionTotals> m_partitions = new ArrayList<>();

    public static boolean hasPartitions(List<PartitionTotals> partitions) {
        return partitions != null && !partitions.isEmpty();
    }

    public List<PartitionTotals> getPartitionsForCriteria(Predicate<PartitionTotals> criteria) {
        List<PartitionTotals> result = new ArrayList<>();
        for (PartitionTotals p : m_partitions) {
            if (criteria.test(p)) {
                result.add(p);
            }
        }
        return result;
    }

    /** The partition of the id, or null. */
    public PartitionTotals partition(String id) {
        for (PartitionTotals p : m_partitions) {
            if (id != null && id.equals(p.id())) {
                return p;
            }
        }
        return null;
    }
}
