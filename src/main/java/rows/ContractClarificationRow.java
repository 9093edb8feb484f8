package rows;

import java.util.function.Consumer;

/**
 * The row of a details list that offers the clarification of a contract. When the row is closed
 * its remove callback hears whether it was dismissed (true) or only collapsed (false).
 */
public class ContractClarificationRow implements RowItem {
    private final String m_conid;
    private Consumer<Boolean> m_removeCallback;

    public ContractClarificationRow(String conid) {
        m_conid = conid;
    }

    public String getConid() {
        return m_conid;
    }

    public void setRemoveCallback(Consumer<Boolean> callback) {
        m_removeCallback = callback;
    }
}
