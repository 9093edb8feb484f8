package quotemodel;

import app.contracts2.ConidEx;

import contract.ContractDetailsBuilder;

import control.MktDataAvailability;
import control.OrderTicketBase;
import control.Record;

import model.ContractRow;

/**
 * One row of a quotes page: a contract and the record that brings its live market data. Rows
 * without a contract are the page's fake rows (the trailing add/empty row).
 */
public class QuoteRow extends ContractRow {

    /** The live market-data flags of a row (realtime, delayed, frozen...). */
    public class MarketData {
        public String flags() {
            return m_record != null ? m_record.getMarketData() : null;
        }
    }

    private Record m_record;
    private Boolean m_inFrame;
    private MktDataAvailability m_availability;
    private final MarketData m_marketData = new MarketData();

    public QuoteRow(ContractDetailsBuilder contract) {
        super(contract);
    }

    /** A fake row (no contract): nothing to select. */
    public QuoteRow() {
        super(null);
        setSelectable(false);
    }

    public Record getRecord() { return m_record; }

    private Runnable m_selectionListener;

    /** Called after the row's selection changed (e.g. to keep a select-all box in step). */
    public void setOnSelectionChangedListener(Runnable listener) { m_selectionListener = listener; }

    @Override
    public void setSelected(boolean selected) {
        boolean changed = selected != isSelected();
        super.setSelected(selected);
        if (changed && m_selectionListener != null) {
            m_selectionListener.run();
        }
    }

    /**
     * The row's contract as picked from the list (null for a fake row): a contract given by its conid
     * alone (a scanner's instrument) takes its record's primary exchange and symbol, in a new builder, so the
     * row keeps its contract and the key its record is subscribed under.
     */
    public ContractDetailsBuilder contractBuilder() {
        ContractDetailsBuilder c = contract();
        return c == null || m_record == null || c.getExchange() != null ? c
                : new ContractDetailsBuilder(new ConidEx(c.conidEx().conid(), m_record.getPrimaryExchange()), title(), m_record.getSecType(), c.getDescription());
    }
    public Record fullRecord() { return m_record; }

    @Override public Record record() { return m_record; }

    /** The symbol: the contract's, or while the contract names none (a scanner result given by its conid) its record's. */
    @Override public String title() {
        String title = super.title();
        return title != null || m_record == null ? title : m_record.getSymbol();
    }

    public void setRecord(Record record) { m_record = record; }

    /** The row of the add/empty placeholder at the end of a page. */
    public boolean isAddRow() { return contract() == null; }
    public boolean isFake() { return contract() == null; }

    @Override public boolean isAuxiliary() { return contract() == null; }

    /** Whether the row lies in the subscribed frame around the visible rows; null until known. */
    public Boolean inFrame() { return m_inFrame; }
    public void setInFrame(boolean inFrame) { m_inFrame = inFrame; }

    /** Takes the record's current data; fullUpdate also takes it as the row's record. */
    public void update(Record record, boolean fullUpdate) {
        if (fullUpdate || m_record == null) {
            m_record = record;
        }
    }

    public MarketData marketData() { return m_marketData; }

    /** Reads the row's market data availability from its flags. */
    public void updateAvailability() {
        String flags = m_marketData.flags();
        m_availability = flags == null ? null
                : MktDataAvailability.isDelayedOrFrozen(flags) ? MktDataAvailability.DELAYED
                : MktDataAvailability.REALTIME;
    }

    public MktDataAvailability availability() { return m_availability; }

    public String displayName() {
        return contract() != null ? contract().displayName() : "";
    }

    /** Contract rows can show their details (expanded row). */
    public boolean hasDetails() { return contract() != null; }

    @Override
    public String toString() {
        return "QuoteRow[" + (contract() != null ? contract().displayName() : "fake") + "]";
    }
}
