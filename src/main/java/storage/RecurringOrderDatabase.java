package storage;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import orders.RecurringOrder;
import utils.Logger;

/**
 * The recurring orders kept on the device, as a JSON list in the app's preferences: getOrders reads
 * them, flush writes the loaded list back and close ends this use of the store.
 */
public class RecurringOrderDatabase {

    private static final String PREFS = "recurring_orders";
    private static final String KEY = "orders";

    private final SharedPreferences m_prefs;
    private List<RecurringOrder> m_orders;

    public RecurringOrderDatabase(Context context) {
        m_prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public synchronized List<RecurringOrder> getOrders() {
        if (m_orders == null) {
            m_orders = read();
        }
        return new ArrayList<>(m_orders);
    }

    private List<RecurringOrder> read() {
        final List<RecurringOrder> orders = new ArrayList<>();
        final String text = m_prefs.getString(KEY, null);
        if (text == null) {
            return orders;
        }
        try {
            final JSONArray list = new JSONArray(text);
            for (int i = 0; i < list.length(); i++) {
                final JSONObject o = list.getJSONObject(i);
                orders.add(new RecurringOrder(o.optString("conid", null), o.optString("amount", null), o.optString("frequency", null)));
            }
        } catch (JSONException e) {
            Logger.err("RecurringOrderDatabase: unreadable stored orders", e);
        }
        return orders;
    }

    /** Writes the loaded orders back to the store. */
    public synchronized void flush() {
        if (m_orders == null) {
            return;
        }
        final JSONArray list = new JSONArray();
        try {
            for (RecurringOrder order : m_orders) {
                list.put(new JSONObject().put("conid", order.getConId()).put("amount", order.getAmount())
                        .put("frequency", order.getFrequency()));
            }
        } catch (JSONException e) {
            Logger.err("RecurringOrderDatabase: orders not written", e);
            return;
        }
        m_prefs.edit().putString(KEY, list.toString()).apply();
    }

    /** Ends this use of the store; the next read loads the stored orders again. */
    public synchronized void close() {
        m_orders = null;
    }
}
