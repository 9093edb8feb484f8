package zenralio.impact.search;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.contracts2.ConidEx;

import utils.Logger;

/**
 * The contracts the user picked from search results, most recent first, kept in the app's
 * preferences. Each pick remembers the search screen (source tag) it came from.
 */
public class ContractSearchHistory {

    /** The most picks kept. */
    public static final int MAX_ENTRIES = 20;

    private static final String PREFS = "contract_search_history";
    private static final String KEY = "entries";

    public static class Entry {
        public final String symbol;
        public final ConidEx conid;
        public final String sourceTag;

        public Entry(String symbol, ConidEx conid, String sourceTag) {
            this.symbol = symbol;
            this.conid = conid;
            this.sourceTag = sourceTag;
        }

        public String getSymbol() { return symbol; }
        public ConidEx getConid() { return conid; }
        public String getSourceTag() { return sourceTag; }

        @Override
        public String toString() {
            return symbol + " " + conid;
        }
    }

    /**
     * The picks of one search screen (source tag), or of all screens for a null tag. Changes are
     * written on commit().
     */
    public static class Store {
        private final SharedPreferences m_prefs;
        private final String m_source;
        private final List<Entry> m_entries = new ArrayList<>();

        private Store(Context context, String source) {
            m_prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            m_source = source;
            m_entries.addAll(read(m_prefs));
        }

        public static Store getInstance(Context context, String source) {
            return new Store(context, source);
        }

        public static Store create(Context context, String source) {
            return new Store(context, source);
        }

        /** Puts the pick first, replacing an older pick of the same contract, and saves. */
        public static void save(Context context, String symbol, ConidEx conid, String sourceTag) {
            Store store = new Store(context.getApplicationContext() != null ? context.getApplicationContext() : context, null);
            store.add(new Entry(symbol, conid, sourceTag));
            store.commit();
            store.close();
        }

        public void add(Entry entry) {
            for (int i = m_entries.size() - 1; i >= 0; i--) {
                if (m_entries.get(i).conid.toString().equals(entry.conid.toString())) {
                    m_entries.remove(i);
                }
            }
            m_entries.add(0, entry);
            while (m_entries.size() > MAX_ENTRIES) {
                m_entries.remove(m_entries.size() - 1);
            }
        }

        /** The picks of this store's screen (all picks for a null tag), most recent first. */
        public List<Entry> recents() {
            List<Entry> result = new ArrayList<>();
            for (Entry e : m_entries) {
                if (m_source == null || m_source.equals(e.sourceTag)) {
                    result.add(e);
                }
            }
            return Collections.unmodifiableList(result);
        }

        public List<Entry> getHistory() {
            return recents();
        }

        /** Forgets every pick and saves. */
        public void clear() {
            m_entries.clear();
            commit();
        }

        public void commit() {
            JSONArray array = new JSONArray();
            try {
                for (Entry e : m_entries) {
                    JSONObject json = new JSONObject();
                    json.put("symbol", e.symbol);
                    json.put("conid", e.conid.toString());
                    json.put("source", e.sourceTag);
                    array.put(json);
                }
            } catch (JSONException ex) {
                Logger.error("ContractSearchHistory.commit failed: " + ex);
                return;
            }
            m_prefs.edit().putString(KEY, array.toString()).apply();
        }

        /**
         * Ends a use of the store. Nothing stays open: the preferences are read when the store is
         * made and written on commit, so the store stays usable.
         */
        public void close() {
        }

        private static List<Entry> read(SharedPreferences prefs) {
            List<Entry> result = new ArrayList<>();
            String text = prefs.getString(KEY, null);
            if (text == null) {
                return result;
            }
            try {
                JSONArray array = new JSONArray(text);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject json = array.getJSONObject(i);
                    result.add(new Entry(json.optString("symbol", null), new ConidEx(json.getString("conid")), json.optString("source", null)));
                }
            } catch (JSONException ex) {
                Logger.error("ContractSearchHistory: unreadable history " + ex);
            }
            return result;
        }
    }
}
