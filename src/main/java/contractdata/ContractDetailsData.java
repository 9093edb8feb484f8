package contractdata;

/**
 * What a contract details screen knows about how its contract was opened, gathered with a
 * {@link Builder} (sections add to it): its info, such as who opened the contract ("from").
 */
public class ContractDetailsData {
    private final Info m_info;

    private ContractDetailsData(Info info) {
        m_info = info;
    }

    public Info info() {
        return m_info;
    }

    /** How the contract was opened. */
    public static class Info {
        private final String m_from;

        Info(String from) {
            m_from = from;
        }

        /** Who opened the contract (a page's "from" parameter), or null. */
        public String fromValue() {
            return m_from;
        }
    }

    public static class Builder {
        private String m_from;

        public Builder from(String from) {
            m_from = from;
            return this;
        }

        public ContractDetailsData build() {
            return new ContractDetailsData(new Info(m_from));
        }
    }
}
