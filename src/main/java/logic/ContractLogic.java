package logic;

import control.AppLocale;

import app.contracts.select.ContractSelectedParcelable;

/** The work behind a contract view: the selected contract of its source and the values set on it. */
public class ContractLogic extends BaseLogic {
    private final ContractView m_view;
    private ContractSource m_source;
    private int m_selected = -1;
    private String m_symbol;
    private String m_description;
    private double m_spread;
    private double m_qty = 1;
    private String m_quote;
    private String m_lastAction;

    public ContractLogic(ContractView view, ContractSource source) {
        m_view = view;
        m_source = source;
    }

    public ContractView view() {
        return m_view;
    }

    public String getSymbol() {
        return m_symbol;
    }

    public String getDescription() {
        return m_description;
    }

    /** Selects the contract at index of the source; an index outside it clears the selection. */
    public void select(int index) {
        if (m_source != null && index >= 0 && index < m_source.count()) {
            m_selected = index;
            m_symbol = m_source.symbol(index);
            m_description = m_source.description(index);
        } else {
            m_selected = -1;
            m_symbol = null;
            m_description = null;
        }
    }

    public int selected() {
        return m_selected;
    }

    /** Values typed by the user; one that is not a number leaves the previous value. */
    public void setValues(String spread, String qty, String quote) {
        m_spread = parse(spread, m_spread);
        m_qty = parse(qty, m_qty);
        m_quote = quote;
    }

    public double spread() {
        return m_spread;
    }

    public String quote() {
        return m_quote;
    }

    /** The value for the quantity set. */
    public double scale(double value) {
        return value * m_qty;
    }

    public int count() {
        return m_source == null ? 0 : m_source.count();
    }

    public AppLocale getAppLocale() {
        return AppLocale.current();
    }

    public boolean isReady() {
        return m_source != null && m_selected >= 0;
    }

    /** The values of all contracts of the source, scaled by the quantity. */
    public double total() {
        double sum = 0;
        for (int i = 0; i < count(); i++) {
            sum += m_source.value(i);
        }
        return scale(sum);
    }

    public void handleAction(String action) {
        m_lastAction = action;
    }

    public String lastAction() {
        return m_lastAction;
    }

    public void setSource(ContractSource source) {
        m_source = source;
        select(m_selected);
    }

    /** A contract chosen on the contract search screen replaces the selection of the source. */
    public void onContractSelected(ContractSelectedParcelable data) {
        if (data == null) {
            return;
        }
        m_selected = -1;
        m_symbol = data.getSelectedSymbol();
        m_description = data.exchange;
    }

    private static double parse(String text, double fallback) {
        if (text == null) {
            return fallback;
        }
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
