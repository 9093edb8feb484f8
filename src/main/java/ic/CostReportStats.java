package ic;

/**
 * What happened to an order ticket's cost report before the order was sent: a preview (with its
 * report) came, the report was saved, its save failed or timed out. The order carries these as
 * flags (see getReportFlags).
 */
public class CostReportStats {

    public static final int PREVIEW_RECEIVED = 1;
    public static final int SAVED = 2;
    public static final int SAVE_FAILED = 4;
    public static final int SAVE_TIMEOUT = 8;

    private int m_flags;

    public void onPreviewReceived() {
        m_flags |= PREVIEW_RECEIVED;
    }

    public void onSaved() {
        m_flags |= SAVED;
    }

    public void onSaveFailed() {
        m_flags |= SAVE_FAILED;
    }

    public void onSaveTimeout() {
        m_flags |= SAVE_TIMEOUT;
    }

    /** The events so far as flags; 0 when nothing happened. */
    public int getReportFlags() {
        return m_flags;
    }

    @Override
    public String toString() {
        return "CostReportStats[previewReceived=" + ((m_flags & PREVIEW_RECEIVED) != 0)
            + ", saved=" + ((m_flags & SAVED) != 0)
            + ", saveFailed=" + ((m_flags & SAVE_FAILED) != 0)
            + ", saveTimeout=" + ((m_flags & SAVE_TIMEOUT) != 0) + "]";
    }
}
