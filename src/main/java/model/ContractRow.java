package model;

import contract.ContractDetailsBuilder;

import control.OrderTicketBase;

import zenralio.shared.ui.table.TableRow;

/**
 * A table row that shows one contract (quotes, page editors): its contract details, the title
 * its contract cell shows, and the record of its market data once there is one.
 */
public class ContractRow extends TableRow {

    private ContractDetailsBuilder m_contract;

    public ContractRow(ContractDetailsBuilder contract) {
        m_contract = contract;
    }

    public ContractDetailsBuilder contract() { return m_contract; }
    public ContractDetailsBuilder contractDetails() { return m_contract; }

    public void contract(ContractDetailsBuilder contract) { m_contract = contract; }

    /** The row's key: its contract's "conid@exchange", or null for rows without a contract. */
    public String getKey() {
        return m_contract != null ? m_contract.conidEx().encode() : null;
    }

    /** The first line of the contract cell: the symbol. */
    public String title() {
        return m_contract != null ? m_contract.symbol() : null;
    }

    /** The market data of the row, or null while there is none. */
    public OrderTicketBase record() {
        return null;
    }

    /** A text shown next to the row's contract (e.g. the external position); empty by default. */
    public static class Label {
        private String m_text;

        public String getText() { return m_text; }
        public void setText(String text) { m_text = text; }
    }

    private final Label m_label = new Label();

    public Label getLabelObject() { return m_label; }

    public ContractDetailsBuilder getContract() { return m_contract; }

    /** The security type code of the row's contract. */
    public String secTypeCode() {
        return m_contract != null ? m_contract.code() : null;
    }

    /** The row's text: the symbol, and with extendedText also the description. */
    public String getDisplayText(boolean extendedText) {
        if (m_contract == null) {
            return "";
        }
        String text = m_contract.displayName();
        String description = m_contract.getDescription();
        return extendedText && description != null && description.length() > 0 ? text + " " + description : text;
    }

    /** Rows whose exchange is not shown next to the symbol. */
    public boolean hidesExchange() {
        return false;
    }

    /** Rows that the user may edit in place; contract rows are not. */
    public boolean isEditable() {
        return false;
    }
}
