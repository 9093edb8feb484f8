package contract;

/**
 * The contract selector: what a pick from a search list asks to do with the user's watchlist, and
 * the selector's state under the search (the picked section and contract, the user's overrides of
 * symbol, expiry, right and strike, the option contract picked) with the option chain requests of
 * its option mode ("C" with SEC_TYPE OPT, answered per strike and right).
 */
public abstract class BriteZa {

    /** NONE opens the contract; ADD and REMOVE put it on or take it off the first watchlist. */
    public enum QuickAddToWatchlist {
        NONE,
        ADD,
        REMOVE
    }

    /**
     * What the options screens need of a picked search section: whether the section offers an
     * options section of its own, and the legs of a picked combination (its contracts).
     */
    public static class SectionData {
        private final app.contracts2.ContractSection m_section;

        public SectionData(app.contracts2.ContractSection section) {
            m_section = section;
        }

        /** A section with option contracts offers its own options section. */
        public boolean isEnabled() {
            for (Contract c : m_section.getContracts()) {
                if (app.contracts2.SecurityType.isOptionsOrFop(app.contracts2.SecurityType.fromCode(c.getSecType()))) {
                    return true;
                }
            }
            return false;
        }

        public LegInfo getLegInfo() {
            return new LegInfo(m_section.getContracts());
        }

        /** Type code of the section's first option (OPT or FOP) contract, or null when it has none. */
        public String getTypeCode() {
            for (Contract c : m_section.getContracts()) {
                if (app.contracts2.SecurityType.isOptionsOrFop(app.contracts2.SecurityType.fromCode(c.getSecType()))) {
                    return c.getSecType();
                }
            }
            return null;
        }
    }

    /** The legs of a combination. */
    public static class LegInfo {
        private final java.util.List m_legs;

        public LegInfo(java.util.List legs) {
            m_legs = legs;
        }

        public java.util.List getLegs() {
            return m_legs;
        }
    }

    /** The types a picked section offers (codes; the picked one is primary) and its expiries. */
    public static class LegSelection {
        private final ContractOptions.OptionLeg m_typeLeg;
        private final java.util.List m_expiries;

        public LegSelection(ContractOptions.OptionLeg typeLeg, java.util.List expiries) {
            m_typeLeg = typeLeg;
            m_expiries = expiries;
        }

        public ContractOptions.OptionLeg getSecurityTypeLeg() { return m_typeLeg; }
        public java.util.List getExpiries() { return m_expiries; }

        /** The picked type's code, else the first offered. */
        public String getSecurityTypeHint() {
            Object primary = m_typeLeg.getPrimary();
            if (primary == null && !m_typeLeg.getChoices().isEmpty()) {
                primary = m_typeLeg.getChoices().get(0);
            }
            return (String) primary;
        }
    }

    private app.contracts2.ContractSection m_pickedSection;
    private Contract m_pickedContract;
    private LegSelection m_selection;
    private QuickAddToWatchlist m_choice = QuickAddToWatchlist.NONE;
    private app.contracts2.SessionContext m_sessionContext;
    private app.contracts2.ContractDetails m_detailsSource;
    private app.contracts2.ContractDescription m_contractDescription;
    private String m_symbolOverride;
    private String m_expiryOverride;
    private String m_rightOverride;
    private String m_overrideStrike;
    private boolean m_flagged;

    public abstract void onTypeSelected(int i);
    public abstract void addToWatchlist(app.contracts2.ContractDetails details, QuickAddToWatchlist watchlist);
    public abstract void applyWatchlist(QuickAddToWatchlist choice);
    public abstract void subscribeToQuotes(String symbol, String expiry, utils.ItemList calls, utils.ItemList puts);
    public abstract void handleQuoteUpdate(app.contracts2.ChainRequest request, ContractOptions bundle);
    public abstract void onSelectStrike(String message);
    public abstract void onRightError(String message);
    public abstract void forwardStatus(String frame, app.contracts2.SymbolSearchResult item);
    public abstract void publishMessage(String query, String text);
    public abstract void showError(String message);
    public abstract void submitRequest();

    /**
     * The user picked the contract of a section: it becomes the selection (the section's types,
     * the contract's one picked); with createContract the earlier option pick is dropped. The
     * watchlist choice is then handled.
     */
    public void onContractReceived(app.contracts2.ContractSection section, Contract contract, boolean createContract,
                                   QuickAddToWatchlist choice) {
        m_pickedSection = section;
        m_pickedContract = contract;
        java.util.List types = new java.util.ArrayList();
        for (Contract c : section.getContracts()) {
            if (!types.contains(c.getSecType())) {
                types.add(c.getSecType());
            }
        }
        m_selection = new LegSelection(new ContractOptions.OptionLeg(types, contract.getSecType()), new java.util.ArrayList());
        m_flagged = contract.isRestricted();
        m_detailsSource = new app.contracts2.ContractDetails(section.getCompanyName(), section.getSymbol(),
                section.getCompanyName(), section.getExchange(), new app.contracts2.ConidEx(contract.getConid(), contract.getExchange()).encode(), null);
        m_detailsSource.exchange = contract.getExchange();
        m_detailsSource.currency = contract.getCurrency();
        if (createContract) {
            m_contractDescription = null;
        }
        handleWatchlistChoice(choice);
    }

    /** Keeps the choice; one that adds or removes goes to the watchlist. */
    public void handleWatchlistChoice(QuickAddToWatchlist choice) {
        m_choice = choice;
        if (choice != null && choice != QuickAddToWatchlist.NONE) {
            applyWatchlist(choice);
        }
    }

    /** Asks the strikes of the symbol's options of the expiry; calls and puts go to subscribeToQuotes. */
    public void handleSubscribe(final String symbol, final String expiry) {
        final utils.ItemList calls = new utils.ItemList();
        final utils.ItemList puts = new utils.ItemList();
        requestChain(symbol, expiry, new ChainAnswer() {
            @Override public void onLeg(messages.ApiError reply, String right, String strike) {
                utils.ItemList list = right.startsWith("C") ? calls : puts;
                if (!list.contains(strike)) {
                    list.add(strike);
                }
            }
            @Override public void onDone() { subscribeToQuotes(symbol, expiry, calls, puts); }
            @Override public void onError(String error) { onSelectStrike(error); }
        });
    }

    /** Asks the option of the request's right and strike; its contracts go to handleQuoteUpdate. */
    public void handleQuoteRequest(final app.contracts2.ChainRequest request) {
        final utils.ItemList items = new utils.ItemList();
        requestChain(request.getSymbol(), request.getExpiry(), new ChainAnswer() {
            @Override public void onLeg(messages.ApiError reply, String right, String strike) {
                if (request.getRight() != null && request.getRight().startsWith(right)
                        && strings.StringUtils.areEqual(strike, request.getStrike())) {
                    items.add(new app.contracts2.ContractDescription(reply.getFields()));
                }
            }
            @Override public void onDone() { handleQuoteUpdate(request, new ContractOptions(items, null, null, null, null)); }
            @Override public void onError(String error) { onRightError(error); }
        });
    }

    private interface ChainAnswer {
        void onLeg(messages.ApiError reply, String right, String strike);
        void onDone();
        void onError(String error);
    }

    /** The "C" option chain request; the legs of its replies, then the end, on the main thread. */
    private static void requestChain(String symbol, String expiry, final ChainAnswer answer) {
        messages.MessageType m = new messages.MessageType(control.AppConfig.TYPE_CONTRACT)
                .put(app.brarovia.FieldTags.SYMBOL, symbol).put(app.brarovia.FieldTags.SEC_TYPE, "OPT");
        if (expiry != null) {
            m.put(app.brarovia.FieldTags.EXPIRY, expiry);
        }
        control.AppConfig.instance().sendRequest(m, new control.AppConfig.MessageHandler() {
            @Override public void onMessage(final messages.ApiError reply) {
                zenralio.shared.app.BaseTwsPlatform.runOnUiThread(() -> {
                    String error = reply.errorText();
                    if (error != null && error.length() > 0) {
                        answer.onError(error);
                        return;
                    }
                    answer.onLeg(reply, String.valueOf(reply.getValue(app.brarovia.FieldTags.RIGHT.getTag())),
                            reply.getValue(app.brarovia.FieldTags.STRIKE.getTag()));
                    if (!Boolean.TRUE.equals(app.brarovia.FieldTags.FLAG.getBoolean(reply.getFields()))) {
                        answer.onDone();
                    }
                });
            }
            @Override public void onFailure(final String reason) {
                zenralio.shared.app.BaseTwsPlatform.runOnUiThread(() -> answer.onError(reason));
            }
        });
    }

    /** Whether the picked type is options or futures options: the chain is then keyed by underlying. */
    public boolean isOptionMode() {
        return m_selection != null && app.contracts2.SecurityType.isOptionsOrFop(
                app.contracts2.SecurityType.fromCode(m_selection.getSecurityTypeHint()));
    }

    /** In option mode the strikes of an expiry are asked first (handleSubscribe). */
    public boolean usesSubscription() { return isOptionMode(); }

    public boolean hasQuoteData() { return m_contractDescription != null; }
    public boolean isValidState() { return m_pickedContract != null; }
    public boolean isSubmittable() { return isValidState(); }
    public boolean canRequestQuote() { return m_selection != null; }
    public boolean hasSymbolChoices() {
        return m_selection != null && !m_selection.getSecurityTypeLeg().getChoices().isEmpty();
    }
    public boolean hasExpiryChoices() { return m_selection != null && !m_selection.getExpiries().isEmpty(); }

    /** New quote legs arrived: the option picked from the earlier ones is dropped. */
    public void clearCache() { m_contractDescription = null; }

    /** Drops the user's overrides and the picked option. */
    public void resetDefaults() {
        m_symbolOverride = null;
        m_expiryOverride = null;
        m_rightOverride = null;
        m_overrideStrike = null;
        m_contractDescription = null;
    }

    /** Forgets the pick, the search session and the overrides. */
    public void clearAll() {
        resetDefaults();
        m_pickedSection = null;
        m_pickedContract = null;
        m_selection = null;
        m_sessionContext = null;
        m_detailsSource = null;
        m_choice = QuickAddToWatchlist.NONE;
        m_flagged = false;
    }

    /** Hands this selector's state to the one replacing it. */
    public void transferStateTo(BriteZa other) {
        other.m_pickedSection = m_pickedSection;
        other.m_pickedContract = m_pickedContract;
        other.m_selection = m_selection;
        other.m_choice = m_choice;
        other.m_sessionContext = m_sessionContext;
        other.m_detailsSource = m_detailsSource;
        other.m_contractDescription = m_contractDescription;
        other.m_symbolOverride = m_symbolOverride;
        other.m_expiryOverride = m_expiryOverride;
        other.m_rightOverride = m_rightOverride;
        other.m_overrideStrike = m_overrideStrike;
        other.m_flagged = m_flagged;
    }

    public LegSelection getSelection() { return m_selection; }
    /** Whether the picked contract is restricted for the user. */
    public boolean isFlagged() { return m_flagged; }
    /** The picked contract's id, 0 before a pick. */
    /** The picked contract's id; once an option of it is chosen (the contract description), the option's. */
    public int getConid() { return m_contractDescription != null ? m_contractDescription.getConid() : m_pickedContract != null ? m_pickedContract.getConid() : 0; }
    public app.contracts2.SessionContext getSessionContext() { return m_sessionContext; }
    public void setSessionContext(app.contracts2.SessionContext context) { m_sessionContext = context; }
    /** The text the user searched. */
    public String getCurrentSymbol() { return m_sessionContext != null ? m_sessionContext.getSymbolText() : null; }
    public app.contracts2.ContractDetails getDetailsSource() { return m_detailsSource; }
    public app.contracts2.ContractDescription getContractDescription() { return m_contractDescription; }
    public void setContractDescription(app.contracts2.ContractDescription d) { m_contractDescription = d; }
    public String getSymbolOverride() { return m_symbolOverride; }
    public void setSymbolOverride(String v) { m_symbolOverride = v; }
    public String getExpiryOverride() { return m_expiryOverride; }
    public void setExpiryOverride(String v) { m_expiryOverride = v; }
    public String getRightOverride() { return m_rightOverride; }
    public void setRightOverride(String v) { m_rightOverride = v; }
    public String getOverrideStrike() { return m_overrideStrike; }
    public void setOverrideStrike(String v) { m_overrideStrike = v; }
}
