package app.summary;

/** A row of a summary table, with the data its cells show. */
public class SummaryRow {

    /** The data of a row; a frozen row's data no longer changes on screen. */
    public static class RowData {
        private boolean m_frozen;

        public boolean isFrozen() {
            return m_frozen;
        }

        public void setFrozen(boolean frozen) {
            m_frozen = frozen;
        }
    }

    private final RowData m_rowData = new RowData();

    public RowData rowData() {
        return m_rowData;
    }
}
