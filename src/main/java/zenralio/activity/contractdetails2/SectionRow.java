package zenralio.activity.contractdetails2;

import zenralio.shared.persistent.PersistentSection;
import zenralio.shared.ui.table.TableRow;

/**
 * A row of the section editor: one section of the contract details screen, ticked when shown. Its
 * key is the section's id, which the editor's saved state keeps in row order.
 */
public class SectionRow extends TableRow implements app.keys.KeyedItem {
    private final PersistentSection m_section;

    public SectionRow(PersistentSection section, boolean isSelected) {
        m_section = section;
        setSelected(isSelected);
    }

    public PersistentSection getSection() {
        return m_section;
    }

    @Override
    public String getKey() {
        return m_section.getId();
    }

    public String getTitle() {
        return m_section.descriptor().getTitle();
    }
}
