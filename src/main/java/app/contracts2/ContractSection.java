package app.contracts2;

import java.util.ArrayList;
import java.util.List;

import app.brarovia.FieldTags;

import contract.Contract;

import contractdata.SearchResultItem;

import messages.Field;

/**
 * One section of a contract search's results: an underlying (its contract id, symbol, company
 * name and exchange) and the contracts the user can pick for it (its entries). The SECTION field
 * lists the entries, separated by ';' (see {@link Contract#parse}).
 */
public class ContractSection extends ContractBase implements SearchResultItem {

    private final List<Contract> m_contracts = new ArrayList<>();

    public ContractSection() {
    }

    public ContractSection(ContractSection other) {
        super(other);
        m_contracts.addAll(other.m_contracts);
    }

    /** A section of the fields of one result chunk. */
    public static ContractSection fromList(List source) {
        ContractSection section = new ContractSection();
        for (Object o : source) {
            Field f = (Field) o;
            FieldTags.TagHandler tag = FieldTags.forTag(f.getTag());
            if (tag == null) {
                continue;
            }
            section.add(tag.parse(f.getValue()));
            if (tag == FieldTags.SECTION) {
                section.addEntries(f.getValue());
            }
        }
        return section;
    }

    /** A section of an underlying with its entries (text as in the SECTION field). */
    public static ContractSection create(int conid, String symbol, String companyName, String exchange, String entries) {
        ContractSection section = new ContractSection();
        section.add(FieldTags.CONID.create(conid));
        section.add(FieldTags.SYMBOL.create(symbol));
        section.add(FieldTags.COMPANY_NAME.create(companyName));
        section.add(FieldTags.EXCHANGE.create(exchange));
        section.add(FieldTags.SECTION.create(entries));
        section.addEntries(entries);
        return section;
    }

    private void addEntries(String text) {
        if (text == null) {
            return;
        }
        for (String part : text.split(";")) {
            Contract c = Contract.parse(part, getCompanyName());
            if (c != null) {
                m_contracts.add(c);
            }
        }
    }

    /** Takes the fields and entries of another chunk of the same section. */
    public void merge(ContractSection other) {
        addAll(other);
        m_contracts.addAll(other.m_contracts);
    }

    public ContractSection copy() {
        return new ContractSection(this);
    }

    public List<Contract> getEntries() { return m_contracts; }
    public List<Contract> getContracts() { return m_contracts; }

    public void setContracts(List<Contract> contracts) {
        m_contracts.clear();
        m_contracts.addAll(contracts);
    }

    /** The entries shown: all, or only those the user may trade. */
    public List<Contract> getVisibleContracts(boolean showRestricted) {
        List<Contract> result = new ArrayList<>();
        for (Contract c : m_contracts) {
            if (showRestricted || !c.isRestricted()) {
                result.add(c);
            }
        }
        return result;
    }

    public int getConid() {
        Integer conid = FieldTags.CONID.get(this);
        return conid != null ? conid : -1;
    }

    /** The contract id of the underlying (the section's own). */
    public int getUnderlyingConid() { return getConid(); }

    public String getSymbol() { return FieldTags.SYMBOL.get(this); }

    public String getCompanyName() { return FieldTags.COMPANY_NAME.get(this); }

    public String getName() {
        String name = getCompanyName();
        return name != null ? name : getNameText();
    }

    /** The name shown: the company name, else the symbol. */
    public String getTradingName() {
        String name = getName();
        return name != null && name.length() > 0 ? name : getSymbol();
    }

    public String getFallbackName() { return getSymbol(); }

    public String getExchange() { return FieldTags.EXCHANGE.get(this); }

    /** The security type of the section's first entry. */
    public String getSecType() {
        return m_contracts.isEmpty() ? FieldTags.SEC_TYPE.get(this) : m_contracts.get(0).getSecType();
    }

    public boolean isStock() { return SecurityType.fromCode(getSecType()) == SecurityType.STOCK; }
    public boolean isIndex() { return SecurityType.fromCode(getSecType()) == SecurityType.INDEX; }
    public boolean isForex() { return SecurityType.fromCode(getSecType()) == SecurityType.FOREX; }
    public boolean isUnknown() { return SecurityType.fromCode(getSecType()) == SecurityType.UNKNOWN; }

    /** The position the user holds in the underlying elsewhere; none from the search. */
    public String getExtPosition() { return null; }

    /** The key of the trading permission the section's contracts need. */
    public String getPermissionKey() { return getSecType() + "@" + getExchange(); }

    /** A section whose every entry the user may not trade. */
    public boolean isRestricted() {
        if (m_contracts.isEmpty()) {
            return false;
        }
        for (Contract c : m_contracts) {
            if (!c.isRestricted()) {
                return false;
            }
        }
        return true;
    }

    /** Stock sections show the company's logo, found by the section's conid. */
    public boolean hasCompanyLogo() { return isStock() && getConid() > 0; }
    public int getLogoConid() { return getUnderlyingConid(); }

    /** A section that can't be added to a watchlist: the user may trade none of its entries. */
    public boolean isWatchlistRestricted() { return isRestricted(); }

    /** A section that needs a trading permission: one of its entries the user may not trade. */
    public boolean requiresPermission() {
        return hasRestrictedContract();
    }

    /**
     * The entries listed under a section: the visible ones, else all of them (a section is never
     * shown without entries). The wizard mode does not change the list.
     */
    public static List<Contract> filterContracts(List<Contract> visible, List<Contract> all, contract.OptionsWizardMode mode) {
        return visible != null && !visible.isEmpty() ? visible : (all != null ? all : new ArrayList<Contract>());
    }

    /** The entries of a search card: as {@link #filterContracts}. */
    public static List<Contract> buildSections(List<Contract> visible, List<Contract> all, contract.OptionsWizardMode mode) {
        return filterContracts(visible, all, mode);
    }

    /** Matches the entries that carry the given attributes (futures, options...). */
    public static class AttributeMatcher implements utils.ObjectFilter {
        private final ContractAttributes m_attributes;

        public AttributeMatcher(ContractAttributes attributes) {
            m_attributes = attributes;
        }

        @Override
        public boolean accept(Object value) {
            return value instanceof Contract
                    && m_attributes.equals(ContractAttributes.fromAttribute(((Contract) value).getAttributeCode()));
        }
    }

    public boolean hasRestrictedContract() {
        for (Contract c : m_contracts) {
            if (c.isRestricted()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return "ContractSection[" + getSymbol() + ", " + getConid() + ", " + m_contracts + "]";
    }
}
