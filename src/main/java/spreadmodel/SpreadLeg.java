package spreadmodel;

import spreaddata.SpreadLegInfo;

/** A leg of a spread as the list shows it, with the spread's label and ratio. */
public class SpreadLeg {
    private final SpreadLegInfo m_info;
    private final String m_label;
    private final String m_ratio;

    public SpreadLeg(SpreadLegInfo info, String label, String ratio) {
        m_info = info;
        m_label = label;
        m_ratio = ratio;
    }

    public SpreadLegInfo getInfo() {
        return m_info;
    }

    public String getLabel() {
        return m_label;
    }

    public String getRatio() {
        return m_ratio;
    }
}
