package book;

/**
 * A row of the price ladder ("book trader"): the size shown in its bid or ask cell.
 */
public class BookTraderRow {

    /**
     * The size a bid or ask cell shows, with an optional short label (e.g. the exchange) that the
     * cell draws before the size.
     */
    public static class SizeInfo {
        private final String m_sizeText;
        private final String m_label;

        public SizeInfo(String sizeText, String label) {
            m_sizeText = sizeText;
            m_label = label;
        }

        public String getSizeText() {
            return m_sizeText;
        }

        public String getLabel() {
            return m_label;
        }
    }
}
