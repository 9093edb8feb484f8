package zenralio.shared.columnchooser;

import android.view.View;

import zenralio.shared.ui.table.TableColumn;

/**
 * A table column the user picked in the web-app column chooser: its market data field (id), the
 * key the chooser knows it by (web id), its shown name, the id older layouts stored it under and
 * the chooser's extra option data.
 */
public class WebAppColumn extends TableColumn {

    private final int m_id;
    private final String m_webId;
    private final String m_name;
    private final Integer m_legacyId;
    private final String m_optionData;

    public WebAppColumn(int id, String webId, String name, Integer legacyId, String optionData) {
        super(webId, 0, View.NO_ID, new String[] { name });
        m_id = id;
        m_webId = webId;
        m_name = name;
        m_legacyId = legacyId;
        m_optionData = optionData;
    }

    public WebAppColumn(int id, String webId, String name) {
        this(id, webId, name, null, null);
    }

    public int getId() { return m_id; }
    public String getWebId() { return m_webId; }
    public String getName() { return m_name; }
    /** The id older layouts stored the column under, as the sort key it gives (null when it has none). */
    public String getLegacyId() { return m_legacyId != null ? String.valueOf(m_legacyId) : null; }
    public column.WebColumnOptionData.Options getOptionData() { return new column.WebColumnOptionData.Options(m_optionData); }

    /**
     * The number of characters a column's value format reserves (the format's length), or null
     * when the column has no format.
     */
    public static Integer getCharCount(String format) {
        return format == null || format.isEmpty() ? null : format.length();
    }

    @Override
    public String toString() {
        return "WebAppColumn[" + m_webId + ", " + m_name + "]";
    }
}
