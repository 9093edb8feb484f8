package orders;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.brarovia.FieldTags;

/**
 * The bonds comparable to the one on a bond order ticket: each with its contract fields by tag,
 * its last trade and the quote on the side that the ticket trades against.
 */
public class ComparableBonds {
    private final List<ComparableBond> m_bonds;

    public ComparableBonds(List<ComparableBond> bonds) {
        m_bonds = bonds == null ? Collections.emptyList() : new ArrayList<>(bonds);
    }

    public List<ComparableBond> bonds() {
        return m_bonds;
    }

    public static class ComparableBond implements FieldTags.FieldSource {
        private final int m_conid;
        private final Map<Integer, String> m_fields;
        private final String m_lastPrice;
        private final String m_lastYield;
        private final String m_lastSize;
        private final String m_quoteSize;
        private final String m_quotePrice;
        private final String m_quoteYield;

        public ComparableBond(int conid, Map<Integer, String> fields, String lastPrice, String lastYield, String lastSize,
                              String quoteSize, String quotePrice, String quoteYield) {
            m_conid = conid;
            m_fields = fields == null ? new HashMap<>() : new HashMap<>(fields);
            m_lastPrice = lastPrice;
            m_lastYield = lastYield;
            m_lastSize = lastSize;
            m_quoteSize = quoteSize;
            m_quotePrice = quotePrice;
            m_quoteYield = quoteYield;
        }

        @Override
        public String fieldValue(int tag) {
            return m_fields.get(tag);
        }

        /** The bond's value of a contract field (symbol, description, security type), or null. */
        public String field(FieldTags.TagHandler tag) {
            return tag.text(this);
        }

        public int conid() { return m_conid; }
        public String lastPrice() { return m_lastPrice; }
        public String lastYield() { return m_lastYield; }
        public String lastSize() { return m_lastSize; }
        public String quoteSize() { return m_quoteSize; }
        public String quotePrice() { return m_quotePrice; }
        public String quoteYield() { return m_quoteYield; }
    }
}
