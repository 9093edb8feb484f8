/*
 * Wraps one named SharedPreferences file in typed getters and setters, some with fixed defaults.
 * Each put, remove or clear opens its own editor and calls apply, so later reads see the change at
 * once while the disk write happens in the background and reports no result.
 */
package zenralio.shared.persistent;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One user's settings, kept in a shared-preferences file of their own, so they outlive the
 * process. Writes are applied at once in memory and saved in the background.
 */
public class PrefStore {
	private final SharedPreferences m_prefs;
	private final String m_name;

	public PrefStore(String name, Context context) {
		m_name = name;
		// MODE_PRIVATE keeps the file readable only by this app; within one process the same name
		// gives the same preferences.
		m_prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public String getName() { return m_name; }

	public boolean contains(String key) { return m_prefs.contains(key); }
	/**
	 * Both methods return copies, so callers can change them without touching the stored
	 * preferences.
	 */
	public List<String> getKeys() { return new ArrayList<>(m_prefs.getAll().keySet()); }
	public Map<String, ?> getAll() { return new HashMap<>(m_prefs.getAll()); }
	public void remove(String key) { m_prefs.edit().remove(key).apply(); }
	public void clear() { m_prefs.edit().clear().apply(); }

	public String getString(String key) { return m_prefs.getString(key, null); }
	public String getString(String key, String defValue) { return m_prefs.getString(key, defValue); }
	public void putString(String key, String value) { m_prefs.edit().putString(key, value).apply(); }

	/**
	 * A missing key reads as false here, and as 0 in the int and long overloads.
	 */
	public boolean getBoolean(String key) { return getBoolean(key, false); }
	public boolean getBoolean(String key, boolean defValue) { return m_prefs.getBoolean(key, defValue); }
	public void putBoolean(String key, boolean value) { m_prefs.edit().putBoolean(key, value).apply(); }

	public int getInt(String key) { return getInt(key, 0); }
	public int getInt(String key, int defValue) { return m_prefs.getInt(key, defValue); }
	public void putInt(String key, int value) { m_prefs.edit().putInt(key, value).apply(); }

	/**
	 * Checks only that the key exists, whatever type its value has.
	 */
	public boolean hasLong(String key) { return m_prefs.contains(key); }
	public long getLong(String key) { return getLong(key, 0L); }
	public long getLong(String key, long defValue) { return m_prefs.getLong(key, defValue); }
	public void putLong(String key, long value) { m_prefs.edit().putLong(key, value).apply(); }

	/**
	 * Like the other SharedPreferences getters, this throws ClassCastException when the key holds
	 * a value of another type.
	 */
	public float getFloat(String key, float defValue) { return m_prefs.getFloat(key, defValue); }
	public void putFloat(String key, float value) { m_prefs.edit().putFloat(key, value).apply(); }
}
