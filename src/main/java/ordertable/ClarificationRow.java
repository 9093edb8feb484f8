package ordertable;

import java.util.function.Consumer;

import rows.EditableRow;

/**
 * The row of an orders table that offers the clarification of a contract the orders use; the
 * toggle callback shows (true) or hides (false) the row.
 */
public class ClarificationRow extends EditableRow {
    private final String m_conidEx;
    private final Consumer<Boolean> m_onToggled;

    public ClarificationRow(String conidEx, Consumer<Boolean> onToggled) {
        m_conidEx = conidEx;
        m_onToggled = onToggled;
    }

    public String getConidEx() {
        return m_conidEx;
    }

    /** Shows or hides the row. */
    public void toggle(boolean checked) {
        if (m_onToggled != null) {
            m_onToggled.accept(checked);
        }
    }

    @Override
    public boolean isAuxiliary() {
        return true;
    }
}
