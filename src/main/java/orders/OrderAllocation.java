package orders;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** How an order's quantity is shared among accounts: one entry per account. */
public class OrderAllocation {

    /** The part of one account. */
    public static class Entry {
        private final String m_accountId;
        private final double m_quantity;

        public Entry(String accountId, double quantity) {
            m_accountId = accountId;
            m_quantity = quantity;
        }

        public String accountId() { return m_accountId; }
        public double quantity() { return m_quantity; }
    }

    private final List<Entry> m_entries = new ArrayList<>();

    public OrderAllocation add(String accountId, double quantity) {
        m_entries.add(new Entry(accountId, quantity));
        return this;
    }

    public List<Entry> entries() { return Collections.unmodifiableList(m_entries); }
}
