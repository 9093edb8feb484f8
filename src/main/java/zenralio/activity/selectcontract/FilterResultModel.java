package zenralio.activity.selectcontract;

import java.util.List;

import app.contracts2.SecurityType;

import zenralio.shared.persistent.UserPersistentStorage;

/**
 * The security types the user can limit search results to, and which of them are picked (kept
 * in the user's storage as the search filter).
 */
public class FilterResultModel {

    private final List<SecurityType> m_types;
    private final UserPersistentStorage m_storage;

    public FilterResultModel(List<SecurityType> types, UserPersistentStorage storage) {
        m_types = types;
        m_storage = storage;
    }

    public List<SecurityType> types() {
        return m_types;
    }

    public boolean isSelected(SecurityType type) {
        return m_storage != null && m_storage.searchFilters != null && m_storage.searchFilters.contains(type);
    }

    public void setSelected(SecurityType type, boolean selected) {
        if (m_storage != null) {
            m_storage.setSearchFilterSelected(type, selected);
        }
    }
}
