package portfolio;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The fields asked of a record's partitions (server field codes, e.g. "p" position, "dpl" daily P&L). */
public class PartitionAllocationFlags {
    private final List<String> m_fields = new ArrayList<>();

    public PartitionAllocationFlags(String... fields) {
        m_fields.addAll(Arrays.asList(fields));
    }

    public void add(String field) {
        if (!m_fields.contains(field)) {
            m_fields.add(field);
        }
    }
}
