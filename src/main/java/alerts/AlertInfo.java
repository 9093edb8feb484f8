package alerts;

/**
 * The data of one price alert as the alert screens show it: the contract it watches, whether an
 * option of it is chosen and whether all its fields are filled in.
 */
public class AlertInfo {

    private final String m_contractName;
    private final boolean m_optionSelected;
    private final boolean m_complete;

    public AlertInfo(String contractName, boolean optionSelected, boolean complete) {
        m_contractName = contractName;
        m_optionSelected = optionSelected;
        m_complete = complete;
    }

    public String getContractName() {
        return m_contractName;
    }

    public boolean isOptionSelected() {
        return m_optionSelected;
    }

    public boolean isComplete() {
        return m_complete;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AlertInfo)) {
            return false;
        }
        AlertInfo other = (AlertInfo) o;
        return m_optionSelected == other.m_optionSelected
                && m_complete == other.m_complete
                && (m_contractName == null ? other.m_contractName == null : m_contractName.equals(other.m_contractName));
    }

    @Override
    public int hashCode() {
        return (m_contractName == null ? 0 : m_contractName.hashCode()) * 31 + (m_optionSelected ? 2 : 0) + (m_complete ? 1 : 0);
    }
}
