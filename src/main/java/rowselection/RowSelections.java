package rowselection;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model.ContractRow;

import quotemodel.QuotesModel;

/**
 * The selected row of a quotes page, kept by its key for the page across adapters (a page shown
 * again selects the same row).
 */
public class RowSelections {

    private static final Map<String, RowSelections> s_byPage = new HashMap<>();

    private final String m_id;
    private List m_rows;
    private String m_selectedKey;
    private int m_selectedIndex = -1;

    private RowSelections(String id) {
        m_id = id;
    }

    /** The selection of the page, shared by the screens with the same main id. */
    public static synchronized RowSelections forPage(QuotesModel page, String mainId) {
        String id = mainId + "/" + (page != null ? page.id() : "");
        RowSelections selections = s_byPage.get(id);
        if (selections == null) {
            selections = new RowSelections(id);
            s_byPage.put(id, selections);
        }
        return selections;
    }

    /** The rows the selection refers to. */
    public void attach(List rows) {
        m_rows = rows;
    }

    public String selectedKey() {
        return m_selectedKey;
    }

    public int selectedIndex() {
        return m_selectedIndex;
    }

    public void select(ContractRow row) {
        m_selectedKey = row != null ? row.getKey() : null;
        m_selectedIndex = row != null && m_rows != null ? m_rows.indexOf(row) : -1;
    }

    /** Selects the row of rows with the key again (none when the key is gone). */
    public void restore(String key, List rows) {
        m_selectedIndex = -1;
        for (int i = 0; i < rows.size(); i++) {
            Object row = rows.get(i);
            if (row instanceof ContractRow && key.equals(((ContractRow) row).getKey())) {
                m_selectedIndex = i;
                break;
            }
        }
        m_selectedKey = m_selectedIndex >= 0 ? key : null;
    }

    @Override
    public String toString() {
        return "RowSelections[" + m_id + ", " + m_selectedKey + "]";
    }
}
