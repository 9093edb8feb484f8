package spreadmodel;

import java.util.List;

import spreaddata.SpreadResponse;

/** A spread kind of the list (e.g. calendar) with its ratios; the user opens it to see them. */
public class SpreadGroup implements SpreadRow {
    private final SpreadResponse m_response;
    private final List<SpreadSide> m_sides;
    private boolean m_expanded;

    public SpreadGroup(SpreadResponse response, List<SpreadSide> sides) {
        m_response = response;
        m_sides = sides;
    }

    @Override
    public int getKind() {
        return KIND_GROUP;
    }

    public String getLabel() {
        return m_response.getLabel();
    }

    /** The ratios of the kind, one side each. */
    public List<SpreadSide> getLegs() {
        return m_sides;
    }

    public boolean isExpanded() {
        return m_expanded;
    }

    public void toggleExpanded() {
        m_expanded = !m_expanded;
    }

    /** Closes the group. */
    public void reset() {
        m_expanded = false;
    }
}
