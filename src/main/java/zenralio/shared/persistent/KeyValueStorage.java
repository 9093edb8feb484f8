/*
 * Wraps one private SharedPreferences file, chosen by name at construction, with typed getters
 * that fall back to a default and setters that each open an editor for a single change and apply
 * it.
 */
package zenralio.shared.persistent;

import android.content.Context;
import android.content.SharedPreferences;

/** Named key/value settings of the persistent store, kept in the app's shared preferences. */
public class KeyValueStorage {
    private final SharedPreferences m_prefs;

    public KeyValueStorage(String name, Context context) {
        m_prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * An absent key reads as null; a key stored under another type makes SharedPreferences throw
     * ClassCastException.
     */
    public String getString(String key) { return m_prefs.getString(key, null); }
    /**
     * apply() updates the in-memory map at once and writes the file in the background, so a read
     * straight after sees the new value.
     */
    public void putString(String key, String value) { m_prefs.edit().putString(key, value).apply(); }
    /**
     * An absent key reads as 0.
     */
    public int getInt(String key) { return getInt(key, 0); }
    public int getInt(String key, int defValue) { return m_prefs.getInt(key, defValue); }
    public void putInt(String key, int value) { m_prefs.edit().putInt(key, value).apply(); }
    public boolean getBoolean(String key, boolean defValue) { return m_prefs.getBoolean(key, defValue); }
    public void putBoolean(String key, boolean value) { m_prefs.edit().putBoolean(key, value).apply(); }
    public void remove(String key) { m_prefs.edit().remove(key).apply(); }
    public void clear() { m_prefs.edit().clear().apply(); }
    /** Every stored key with its value. */
    public java.util.Map<String, ?> getAll() { return m_prefs.getAll(); }
}
