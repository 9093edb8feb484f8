package contract;

/**
 * The contract selector: what a pick from a search list asks to do with the user's watchlist.
 */
public class BriteZa {

    /** NONE opens the contract; ADD and REMOVE put it on or take it off the first watchlist. */
    public enum QuickAddToWatchlist {
        NONE,
        ADD,
        REMOVE
    }

    /**
     * What the options screens need of a picked search section: whether the section offers an
     * options section of its own, and the legs of a picked combination (its contracts).
     */
    public static class SectionData {
        private final app.contracts2.ContractSection m_section;

        public SectionData(app.contracts2.ContractSection section) {
            m_section = section;
        }

        /** A section with option contracts offers its own options section. */
        public boolean isEnabled() {
            for (Contract c : m_section.getContracts()) {
                if (app.contracts2.SecurityType.isOptionsOrFop(app.contracts2.SecurityType.fromCode(c.getSecType()))) {
                    return true;
                }
            }
            return false;
        }

        public LegInfo getLegInfo() {
            return new LegInfo(m_section.getContracts());
        }

        /** Type code of the section's first option (OPT or FOP) contract, or null when it has none. */
        public String getTypeCode() {
            for (Contract c : m_section.getContracts()) {
                if (app.contracts2.SecurityType.isOptionsOrFop(app.contracts2.SecurityType.fromCode(c.getSecType()))) {
                    return c.getSecType();
                }
            }
            return null;
        }
    }

    /** The legs of a combination. */
    public static class LegInfo {
        private final java.util.List m_legs;

        public LegInfo(java.util.List legs) {
            m_legs = legs;
        }

        public java.util.List getLegs() {
            return m_legs;
        }
    }
}
