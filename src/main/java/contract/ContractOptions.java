package contract;

import java.util.List;

import utils.ItemList;

/**
 * The server's answer for one option of a chain: the option contracts found (ContractDescription),
 * grouped by the selector, the call, put and combination legs of the answer and its label.
 */
public class ContractOptions {

    /** One leg's choices and the one of them that is picked (the first when none is). */
    public static class OptionLeg {
        private final List m_choices;
        private final Object m_primary;

        public OptionLeg(List choices, Object primary) {
            m_choices = choices;
            m_primary = primary;
        }

        public List getChoices() { return m_choices; }
        public Object getPrimary() { return m_primary; }
    }

    private final ItemList m_items;
    private final OptionLeg m_callLeg;
    private final OptionLeg m_putLeg;
    private final OptionLeg m_bagLeg;
    private final String m_label;

    public ContractOptions(ItemList items, OptionLeg callLeg, OptionLeg putLeg, OptionLeg bagLeg, String label) {
        m_items = items;
        m_callLeg = callLeg;
        m_putLeg = putLeg;
        m_bagLeg = bagLeg;
        m_label = label;
    }

    public ItemList getItems() { return m_items; }
    public OptionLeg getCallLeg() { return m_callLeg; }
    public OptionLeg getPutLeg() { return m_putLeg; }
    public OptionLeg getBagLeg() { return m_bagLeg; }
    public String getLabel() { return m_label; }
}
