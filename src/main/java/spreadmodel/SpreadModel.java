package spreadmodel;

/**
 * The spread the user picked in the list, by its group's and side's positions; those stay
 * meaningful only while the list keeps its structure.
 */
public class SpreadModel {
    private int m_group = -1;
    private int m_side = -1;

    public void select(int group, int side) {
        m_group = group;
        m_side = side;
    }

    public boolean isSelected(int group, int side) {
        return m_group == group && m_side == side;
    }
}
