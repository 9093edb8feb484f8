package zenralio.shared.ui.table;

/**
 * A column whose cells show text: its key, its layout weight, the gravity of the text, the most
 * lines a cell shows (0 for no limit) and its header labels.
 */
public class TextTableColumn extends TableColumn {
    private final int m_maxLines;
    private int m_measuredWidth;

    public TextTableColumn(String name, int layoutWeight, int gravity, int maxLines, String... headers) {
        super(name, layoutWeight, gravity, 0, headers);
        m_maxLines = maxLines;
    }

    public int maxLines() {
        return m_maxLines;
    }

    /** The widest cell text measured so far, in pixels. */
    public int measuredWidth() {
        return m_measuredWidth;
    }

    public void measured(int width) {
        m_measuredWidth = Math.max(m_measuredWidth, width);
    }

    /** Forgets the measured width, so the cells are measured anew. */
    public void reset() {
        m_measuredWidth = 0;
    }
}
