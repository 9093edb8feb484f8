package zenralio.shared.activity.combo;

import app.contracts.OptionChain;
import app.contracts.OptionChainLegData;
import app.contracts.OptionChainSelectedLeg;
import app.contracts2.OptionRight;
import app.ui.optionchain.PageTracker;
import control.RecordFieldSource;
import option.chain.OptionChainSubscription;
import zenralio.shared.activity.base.BaseSubscription;

/**
 * State of the combo (multi-leg) order being built in the option chain
 * (SubscriptionManager.getComboSubscription): the chain's selected legs, the row and expiry in
 * focus, and whether the legs can still be edited. It is kept under the option chain key, so it
 * outlives the chain screen.
 */
public class ComboState extends OptionChainSubscription {

    /** Asks the quotes of the selected legs; set by the chain screen. */
    public interface QuoteRequester {
        void requestQuotes(OptionChain chain);
    }

    /** The key the option chain's state is kept under (SubscriptionManager.optionChainKey). */
    public static final SubscriptionKey OPTION_CHAIN_KEY = new SubscriptionKey("zenralio.activity.combo.OptionChainActivity");

    /** The security type of the chain's legs. */
    public static final String SEC_TYPE_OPTION = "OPT";

    private final OptionChain m_optionChain = new OptionChain();
    private String m_conidEx;
    private String m_symbol;
    private final PageTracker m_pageTracker = new PageTracker();
    private OptionChainRow m_selectedRow;
    private String m_expiry;
    private boolean m_strategyMode;
    private boolean m_editable = true;
    private boolean m_updatingQuotes;
    private QuoteRequester m_quoteRequester;
    private RecordFieldSource m_recordController;

    public ComboState(SubscriptionKey key) {
        super(key);
    }

    /** The combo state of the option chain, or null when no chain screen made one. */
    public static ComboState current() {
        BaseSubscription sub = BaseSubscription.findByKey(OPTION_CHAIN_KEY);
        return sub instanceof ComboState ? (ComboState) sub : null;
    }

    public OptionChain getOptionChain() {
        return m_optionChain;
    }

    /** The chain's underlying. */
    public void setUnderlying(String conidEx, String symbol) {
        m_conidEx = conidEx;
        m_symbol = symbol;
    }

    public String getConidEx() {
        return m_conidEx;
    }

    public String getSymbol() {
        return m_symbol;
    }

    public PageTracker pageTracker() {
        return m_pageTracker;
    }

    public boolean isStrategyMode() {
        return m_strategyMode;
    }

    public void setStrategyMode(boolean strategyMode) {
        m_strategyMode = strategyMode;
    }

    public boolean isEditable() {
        return m_editable;
    }

    public void setEditable(boolean editable) {
        m_editable = editable;
    }

    /** Legs can be added while fewer than OptionChain.MAX_LEGS are selected. */
    public boolean canAddLegs() {
        return m_optionChain.getSelectedLegs().size() < OptionChain.MAX_LEGS;
    }

    public OptionChainRow getSelectedRow() {
        return m_selectedRow;
    }

    public void setSelectedRow(OptionChainRow row) {
        m_selectedRow = row;
    }

    public String getExpiry() {
        return m_expiry;
    }

    public void setExpiry(String expiry) {
        m_expiry = expiry;
    }

    /**
     * Adds a leg of the row data; a null right is a call and a null expiry is the expiry in focus.
     * With replace, the selected legs are dropped first. Returns false when the chain refuses the
     * leg (not editable, too many legs, or the leg is selected already).
     */
    public boolean addLeg(OptionChainLegData legData, OptionRight right, String expiry, boolean replace) {
        if (legData == null || !m_editable) {
            return false;
        }
        if (replace) {
            m_optionChain.clearLegs();
        }
        OptionRight legRight = right != null ? right : OptionRight.CALL;
        if (m_optionChain.findLeg(legData, legRight) != null || !canAddLegs()) {
            return false;
        }
        return m_optionChain.addLeg(new OptionChainSelectedLeg(legData, legRight, expiry != null ? expiry : m_expiry));
    }

    public boolean isUpdatingQuotes() {
        return m_updatingQuotes;
    }

    public void setQuoteRequester(QuoteRequester requester) {
        m_quoteRequester = requester;
    }

    /** Asks the quotes of the legs; the requester calls onQuotesUpdated when they arrive. */
    public void updateQuotes(boolean update) {
        if (!update || m_quoteRequester == null) {
            return;
        }
        m_updatingQuotes = true;
        m_quoteRequester.requestQuotes(m_optionChain);
    }

    public void onQuotesUpdated() {
        m_updatingQuotes = false;
    }

    public RecordFieldSource getRecordController() {
        return m_recordController;
    }

    public void setRecordController(RecordFieldSource controller) {
        m_recordController = controller;
    }
}
