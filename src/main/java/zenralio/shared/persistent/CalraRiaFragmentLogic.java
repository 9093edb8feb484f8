package zenralio.shared.persistent;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * The settings of the device (shared by every user): session token, logged-in user, demo and
 * preview state, screen flags. Values are held in memory from the start and kept in a
 * shared-preferences file once init has given a context. INSTANCE always exists; instance is set
 * by init, so it is null until the persistent store has started.
 */
public final class CalraRiaFragmentLogic implements SharedSettings {

	public static final String PREFS_NAME = "zenralio.app.persistance.device";

	public static final CalraRiaFragmentLogic INSTANCE = new CalraRiaFragmentLogic();
	public static CalraRiaFragmentLogic instance;

	private final Map<String, Object> m_values = new HashMap<>();
	private SharedPreferences m_prefs;

	private CalraRiaFragmentLogic() {
	}

	/** Binds the settings to the device's file; values set before are written to it. */
	public static synchronized void init(Context context) {
		INSTANCE.attach(context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE));
		instance = INSTANCE;
	}

	private synchronized void attach(SharedPreferences prefs) {
		Map<String, Object> early = new HashMap<>(m_values);
		m_prefs = prefs;
		m_values.clear();
		m_values.putAll(prefs.getAll());
		for (Map.Entry<String, Object> e : early.entrySet()) {
			put(e.getKey(), e.getValue());
		}
	}

	/** True once the settings are backed by the device's file. */
	public synchronized boolean isValid() {
		return m_prefs != null;
	}

	public synchronized boolean contains(String key) {
		return m_values.containsKey(key);
	}

	public boolean isFlagSet(String key) {
		return contains(key);
	}

	public boolean getBoolean(String key) {
		return getBoolean(key, false);
	}

	public synchronized boolean getBoolean(String key, boolean defValue) {
		Object v = m_values.get(key);
		return v instanceof Boolean ? (Boolean) v : defValue;
	}

	public synchronized int getInt(String key, int defValue) {
		Object v = m_values.get(key);
		return v instanceof Integer ? (Integer) v : defValue;
	}

	public synchronized String getString(String key) {
		Object v = m_values.get(key);
		return v instanceof String ? (String) v : null;
	}

	public void putBoolean(String key, boolean value) {
		put(key, value);
	}

	public void putInt(String key, int value) {
		put(key, value);
	}

	public void putString(String key, String value) {
		put(key, value);
	}

	private synchronized void put(String key, Object value) {
		if (value == null) {
			m_values.remove(key);
		} else {
			m_values.put(key, value);
		}
		if (m_prefs == null) {
			return;
		}
		SharedPreferences.Editor editor = m_prefs.edit();
		if (value == null) {
			editor.remove(key);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else {
			editor.putString(key, value.toString());
		}
		editor.apply();
	}

	public void setAllowScreenshots(boolean allow) {
		putBoolean("ALLOW_SCREENSHOTS", allow);
	}

	public String getSessionToken() {
		return getString("SESSION_TOKEN");
	}

	public void setUserId(String userId) {
		putString("USER_ID", userId);
	}

	public void setLoggedIn(boolean loggedIn) {
		putBoolean("LOGGED_IN", loggedIn);
	}

	public boolean isReadOnlyMode() {
		return getBoolean("READ_ONLY_MODE", false);
	}

	public void setTradeButtonSellBuy(boolean sellBuy) {
		putBoolean("TRADE_BUTTON_SELL_BUY", sellBuy);
	}

	public void setNewUser(boolean newUser) {
		putBoolean("NEW_USER", newUser);
	}

	public int getPreviewCount() {
		return getInt("PREVIEW_COUNT", 0);
	}

	public void setPreviewCount(int count) {
		putInt("PREVIEW_COUNT", count);
	}

	public void setDemoActive(boolean active) {
		putBoolean("DEMO_ACTIVE", active);
	}

	@Override
	public String getTimeZone() {
		return getString("TIME_ZONE");
	}

	@Override
	public void setTimeZone(String timeZone) {
		putString("TIME_ZONE", timeZone);
	}
}
