package contractselect;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.brarovia.FieldTags;
import app.contracts.select.BriteZaListener;
import app.contracts.select.ContractSelectedParcelable;
import app.contracts2.ConidEx;
import app.contracts2.ContractAttributes;
import app.contracts2.ContractSection;
import app.contracts2.SecurityType;

import contract.BriteZa;
import contract.Contract;
import contract.ContractDetailsBuilder;
import contract.ContractMessage;

import control.AppConfig;

import messages.ApiError;
import messages.MessageType;

import utils.Logger;

/**
 * The contract search of a selection screen: sends the search text to the server ("SS": the text,
 * what it is matched against, the search type and the security type filter) and hands the
 * reply's sections to its owner on the main thread, through the selector it is (OptionOrderState:
 * forwardStatus, publishMessage for no match). It also keeps the section and contract the user
 * picked, and hands the pick to the owner (onItemSelected).
 */
public class SelectorModel extends app.contracts.select.OptionOrderState {

    public static final String MESSAGE_TYPE = "SS";
    /** The selector's text for a search without a match (BriteZaCache.symbolLabel). */
    public static final String NO_SYMBOL_FOUND = "No symbol found";

    private final Handler m_main = new Handler(Looper.getMainLooper());
    private ContractSection m_section;
    private Contract m_contract;
    private BriteZa.QuickAddToWatchlist m_quickAdd = BriteZa.QuickAddToWatchlist.NONE;

    public SelectorModel(BriteZaListener owner) {
        super(owner);
    }

    /**
     * Sends the search; @return the request's id (the owner tells replies apart by it), or null
     * when it could not be sent.
     */
    public String lookupContractKey(final String query, ContractMessage.SearchBy by, String sector,
                                    ContractMessage.SearchType type, String sourceTag, String region,
                                    String typeAheadKey) {
        setSessionContext(new app.contracts2.SessionContext(sourceTag, query));
        MessageType request = new MessageType(MESSAGE_TYPE);
        request.put(FieldTags.SEARCH_SYMBOL, query);
        request.put(FieldTags.TEXT, (by != null ? by : ContractMessage.SearchBy.NAME).name());
        request.put(FieldTags.SEC_TYPE, sector);
        request.put(FieldTags.STATUS, (type != null ? type : ContractMessage.SearchType.TRADITIONAL).name());
        final String[] requestId = new String[1];
        requestId[0] = AppConfig.instance().sendRequest(request, new AppConfig.MessageHandler() {
            @Override
            public void onMessage(ApiError reply) {
                final List results = parseSections(reply.getPayload());
                final String id = reply.getRequestId() != null ? reply.getRequestId() : requestId[0];
                if (results.isEmpty()) {
                    // no match: the selector's "No symbol found", which the owner takes as "searched
                    // with no hits"
                    m_main.post(() -> publishMessage(query, NO_SYMBOL_FOUND));
                    return;
                }
                final app.contracts2.SymbolSearchResult result = new app.contracts2.SymbolSearchResult();
                result.add(FieldTags.REQUEST_ID.of(id));
                result.results.addAll(results);
                m_main.post(() -> forwardStatus(query, result));
            }

            @Override
            public void onFailure(String reason) {
                Logger.warning("SelectorModel: search '" + query + "' failed: " + reason);
                final String id = requestId[0];
                m_main.post(() -> owner.onSearchResult(query, id, new ArrayList(), Collections.emptyList(), null));
            }
        });
        return requestId[0];
    }

    public void lookupContract(String query, ContractMessage.SearchBy by, String sector,
                               ContractMessage.SearchType type, String sourceTag, String region) {
        lookupContractKey(query, by, sector, type, sourceTag, region, null);
    }

    /**
     * The sections of a reply's data: a JSON array of {conid, symbol, name, exchange, contracts:
     * [{secType, exchange, currency, conid}]}.
     */
    public static List<ContractSection> parseSections(String data) {
        List<ContractSection> sections = new ArrayList<>();
        if (data == null || data.length() == 0) {
            return sections;
        }
        try {
            JSONArray array = new JSONArray(data);
            for (int i = 0; i < array.length(); i++) {
                JSONObject s = array.getJSONObject(i);
                StringBuilder entries = new StringBuilder();
                JSONArray contracts = s.optJSONArray("contracts");
                for (int j = 0; contracts != null && j < contracts.length(); j++) {
                    JSONObject c = contracts.getJSONObject(j);
                    if (entries.length() > 0) {
                        entries.append(';');
                    }
                    entries.append(c.optString("secType")).append(':').append(c.optString("exchange"))
                            .append(':').append(c.optString("currency")).append(':').append(c.optInt("conid"));
                }
                sections.add(ContractSection.create(s.optInt("conid"), s.optString("symbol"), s.optString("name"),
                        s.optString("exchange"), entries.toString()));
            }
        } catch (JSONException e) {
            Logger.warning("SelectorModel: bad search reply " + e);
        }
        return sections;
    }

    // ---------------------------------------------------------------- the pick

    /** The user picked the contract of the section: the owner gets it as the selected contract. */
    public void selectContract(ContractSection section, Contract contract, BriteZa.QuickAddToWatchlist mode) {
        m_section = section;
        m_contract = contract;
        m_quickAdd = mode != null ? mode : BriteZa.QuickAddToWatchlist.NONE;
        String exchange = contract.getExchange() != null && contract.getExchange().length() > 0
                ? contract.getExchange() : section.getExchange();
        ContractDetailsBuilder details = new ContractDetailsBuilder(new ConidEx(contract.getConid(), exchange),
                section.getSymbol(), contract.getSecType(), section.getCompanyName());
        owner.onItemSelected(new ContractSelectedParcelable(details));
    }

    public ContractSection getSelectedSection() { return m_section; }
    public Contract getSelectedContract() { return m_contract; }
    public BriteZa.QuickAddToWatchlist quickAddMode() { return m_quickAdd; }

    public SecurityType getSelectedType() {
        return m_contract != null ? SecurityType.fromCode(m_contract.getSecType()) : null;
    }

    public ContractAttributes getSelectedAttributes() {
        return m_contract != null ? ContractAttributes.fromString(m_contract.getAttributes()) : null;
    }

    /** The picked contract as "conid@exchange". */
    public String getConidEx() {
        if (m_contract == null) {
            return null;
        }
        String exchange = m_contract.getExchange() != null && m_contract.getExchange().length() > 0
                ? m_contract.getExchange() : m_section.getExchange();
        return new ConidEx(m_contract.getConid(), exchange).encode();
    }

    /** The data of the picked section that the options screens need. */
    public BriteZa.SectionData getSectionData() {
        return m_section == null ? null : new BriteZa.SectionData(m_section);
    }

    /** Whether the pick is a combination of legs. */
    public boolean isLegged() {
        return m_contract != null && new ConidEx(m_contract.getConid()).isCombo();
    }


    /** Forgets the pick. */
    public void clear() {
        m_section = null;
        m_contract = null;
    }

    @Override
    public void resetState() {
        super.resetState();
        clear();
        m_quickAdd = BriteZa.QuickAddToWatchlist.NONE;
    }
}
