/*
 * Holds one watchlist page, its id, name, type, read-only mark and its contracts in their own
 * list, and converts it both to and from a QuotesModel and to and from JSON text. serialize and
 * parse are the static pair for a whole list of pages. A page is identified only by its id. The
 * modified mark is set by the model constructor, setName and setModified, and cleared by
 * resetModified.
 */
package zenralio.shared.persistent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import contract.ContractDetailsBuilder;

import quotemodel.QuotesModel;

import strings.StringUtils;

import utils.Logger;
import utils.Quote;

import zenralio.shared.activity.quotes.QuotePageType;

/**
 * The saved form of one watchlist page: id, name, type and its contracts in order. Pages are kept
 * as a JSON array (serialize / parse) under the user's "quotes" storage key.
 */
public class PersistentQuotePage implements Quote.Modifiable {

    /**
     * The only field used by equals and hashCode, so two pages with the same id but different
     * names or rows count as equal.
     */
    private final String m_id;
    private String m_name;
    private final QuotePageType m_type;
    private final boolean m_readOnly;
    /**
     * Quote serves as the page's List of ContractDetailsBuilder rows: it is filled with addAll,
     * iterated and sized.
     */
    private final Quote m_quotes = new Quote();
    /**
     * Edits made through the live row list do not set this mark; only the methods named in the
     * overview change it.
     */
    private boolean m_modified;

    public PersistentQuotePage(String id, String name, QuotePageType type, boolean readOnly, List contracts) {
        m_id = id;
        m_name = name;
        // A null type becomes WATCHLIST, so serialize can call code() without a null check,
        // whatever fromCode returns for an unknown code.
        m_type = type != null ? type : QuotePageType.WATCHLIST;
        m_readOnly = readOnly;
        if (contracts != null) {
            // The rows are copied into the page's own list, so later changes to the caller's list
            // do not reach the page.
            m_quotes.addAll(contracts);
        }
    }

    /** The saved form of a page of the screen; a new page counts as modified. */
    public PersistentQuotePage(QuotesModel model) {
        this(model.id(), model.name(), model.pageType(), model.isReadOnly(), model.contracts());
        m_modified = true;
    }

    /** A copy with its own contract list. */
    public PersistentQuotePage(PersistentQuotePage other) {
        // The copy gets a new list, but it holds the same ContractDetailsBuilder objects as the
        // original.
        this(other.m_id, other.m_name, other.m_type, other.m_readOnly, other.m_quotes);
        m_modified = other.m_modified;
    }

    public String getId() { return m_id; }
    public String getLocalId() { return m_id; }
    public String getName() { return m_name; }
    public String pageName() { return m_name; }
    public void setName(String name) {
        m_name = name;
        m_modified = true;
    }
    public QuotePageType getType() { return m_type; }
    public QuotePageType getPageType() { return m_type; }
    public boolean isReadOnly() { return m_readOnly; }
    /** The page's contracts (ContractDetailsBuilder), the live list. */
    public Quote quotes() { return m_quotes; }
    public List getRows() { return m_quotes; }
    public Quote getQuote() { return m_quotes; }
    public Quote getContracts() { return m_quotes; }

    @Override public boolean isModified() { return m_modified; }
    public void setModified() { m_modified = true; }
    @Override public void resetModified() { m_modified = false; }

    /** The page as a page of the screen. */
    public QuotesModel toModel() {
        QuotesModel model = new QuotesModel(m_id, m_name, m_type, m_readOnly, null);
        model.contracts().addAll(m_quotes);
        return model;
    }

    /**
     * Writes each page as {"id","name","type","readOnly","rows"}, with rows being each contract's
     * encode() text; a JSONException returns null instead of partial text. org.json drops a key
     * whose value is put as null, so a null name is left out and parse reads it back as null.
     */
    public static String serialize(List pages) {
        JSONArray array = new JSONArray();
        try {
            for (Object o : pages) {
                PersistentQuotePage page = (PersistentQuotePage) o;
                JSONObject json = new JSONObject();
                json.put("id", page.m_id);
                json.put("name", page.m_name);
                json.put("type", page.m_type.code());
                json.put("readOnly", page.m_readOnly);
                JSONArray rows = new JSONArray();
                for (Object c : page.m_quotes) {
                    rows.put(((ContractDetailsBuilder) c).encode());
                }
                json.put("rows", rows);
                array.put(json);
            }
        } catch (JSONException e) {
            Logger.error("PersistentQuotePage.serialize failed: " + e);
            return null;
        }
        return array.toString();
    }

    /** The pages saved by serialize; unreadable text gives no pages. */
    public static List<PersistentQuotePage> parse(String text) {
        List<PersistentQuotePage> result = new ArrayList<>();
        // Null or empty text gives an empty list.
        if (StringUtils.isEmpty(text)) {
            return result;
        }
        // An error stops the loop but keeps the pages already read: if page 3 of 5 lacks "id",
        // pages 1 and 2 are returned.
        try {
            JSONArray array = new JSONArray(text);
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                List<ContractDetailsBuilder> contracts = new ArrayList<>();
                JSONArray rows = json.optJSONArray("rows");
                for (int j = 0; rows != null && j < rows.length(); j++) {
                    contracts.add(new ContractDetailsBuilder(rows.getString(j)));
                }
                // A missing name gives null, a missing type gives "" to fromCode, and a missing
                // readOnly gives false.
                result.add(new PersistentQuotePage(json.getString("id"), json.optString("name", null),
                        QuotePageType.fromCode(json.optString("type")), json.optBoolean("readOnly"), contracts));
            }
        } catch (JSONException e) {
            Logger.error("PersistentQuotePage.parse failed: " + e);
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PersistentQuotePage && StringUtils.equals(m_id, ((PersistentQuotePage) o).m_id);
    }

    @Override
    public int hashCode() {
        // Agrees with equals: a null id hashes to 0.
        return m_id != null ? m_id.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "PersistentQuotePage[" + m_id + " '" + m_name + "' " + m_type + " " + m_quotes.size() + " rows]";
    }
}
