/*
 * Binds the StateHolder and PersistenceManager calls to the inherited PersistentStore, mostly by
 * passing each one on to a store method or to its storage preferences. String, flag and removal
 * writes made through this class, and setFlags, set a dirty flag; commit and flush clear it and
 * run every registered Runnable, and save first saves data availability and SSL state and then
 * commits. init wraps the application context and installs the new object as the shared instance.
 */
package zenralio.shared.persistent;

import android.content.Context;

import androidx.annotation.NonNull;

import contract.ContractDetailsBuilder;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import strings.StringUtils;

import zenralio.shared.app.SslSupport;
import zenralio.shared.ui.ScrollableController;

/**
 * The device-wide persistent store the app creates at its start (TwsApp, next to the settings):
 * {@link PersistentStore}'s stores plus the key/value access of {@link PersistenceManager}, kept in
 * the store's shared preferences. Token slots: the stored token (ST) is {@link #getTokenStorage},
 * the trusted session token (TST) {@link #getSessionTokenStorage}, the read-only access token
 * (SST) {@link #getAuthTokenStorage}.
 */
public class SharedPersistentStorage extends PersistentStore {

    /**
     * These keys sit in storage next to caller keys, so a putString with the same name overwrites
     * them.
     */
    private static final String VERSION = "persistence_version";
    private static final String FLAGS = "persistence_flags";
    private static final String LAST_USER = "last_user";
    private static final String SESSION_DATA = "session_data";

    /**
     * Run in the order they were added on each commit; add does no duplicate check, so a Runnable
     * added twice runs twice.
     */
    private final List<Runnable> m_listeners = new CopyOnWriteArrayList<>();
    /**
     * Kept in memory only and never written to storage.
     */
    private ScrollableController.ScrollState m_scrollState;
    /**
     * Set by the writes in this class and cleared only by commit; storage itself is written at
     * once by PrefStore.
     */
    private boolean m_dirty;

    public SharedPersistentStorage(@NonNull Context context) {
        super(context);
    }

    /** Creates the store for the app and makes it the instance everyone reads. */
    public static PersistentStore init(@NonNull Context context) {
        // Using the application context keeps the store from holding on to a shorter-lived
        // context.
        PersistentStore store = new SharedPersistentStorage(context.getApplicationContext());
        setInstance(store);
        return store;
    }

    // ---------------------------------------------------------------- StateHolder

    @Override public void load() { loadMessages(); loadDialogs(); loadDataAvailability(); loadMiscUrls(); loadKnownUsers(); }
    /**
     * getVersion gives 0 when no version has been stored.
     */
    @Override public void setVersion(int version) { storage.putInt(VERSION, version); }
    @Override public int getVersion() { return storage.getInt(VERSION); }
    /**
     * Merges through putAll, so keys missing from the map keep their current values.
     */
    @Override public void loadState(Map m) { putAll(m); }
    @Override public void clearState() { clearCaches(); }
    @Override public void save() { saveDataAvailability(); saveConmanSsl(); commit(); }
    /**
     * True once the inherited storage field is set.
     */
    @Override public boolean isLoaded() { return storage != null; }
    @Override public boolean isDirty() { return m_dirty; }
    @Override public void saveAll(List aliasStore, Runnable finalCallback) { saveQuotes(aliasStore, finalCallback); }
    @Override public List getList() { return getQuotes(); }
    @Override public Map getMap() { return getValues(); }
    @Override public ContractDetailsBuilder getBuilder(String alias) { return getContractDetails(alias); }
    @Override public void addListener(Runnable listener) { m_listeners.add(listener); }

    // ---------------------------------------------------------------- PersistenceManager

    @Override public TokenStorage getAuthTokenStorage() { return getSstStorage(); }
    @Override public TokenStorage getSessionTokenStorage() { return getTst(); }
    @Override public TokenStorage getTokenStorage() { return getStStorage(); }

    @Override
    public void storeSslStatus(long timestamp, String account, SslSupport.State state) {
        updateSslStatus(timestamp, account, state);
    }

    @Override public void setLastUser(String lastUser) { putString(LAST_USER, lastUser); }
    @Override public String getLastUser() { return getString(LAST_USER); }
    /**
     * getFlags gives 0 until flags are stored.
     */
    @Override public void setFlags(int flags) { storage.putInt(FLAGS, flags); m_dirty = true; }
    @Override public int getFlags() { return storage.getInt(FLAGS); }

    /** The store writes through at once; flushing tells the listeners. */
    @Override public void flush() { commit(); }

    @Override
    public void commit() {
        // Cleared before the listeners run, so a listener that checks isDirty sees false.
        m_dirty = false;
        for (Runnable listener : m_listeners) {
            listener.run();
        }
    }

    @Override public boolean hasPair(String key, String value) { return StringUtils.isEqual(getString(key), value); }
    @Override public void clearCache() { clearCaches(); }
    @Override public ScrollableController.ScrollState getScrollState() { return m_scrollState; }
    @Override public void setScrollState(ScrollableController.ScrollState state) { m_scrollState = state; }
    @Override public boolean isEnabled() { return isAllowed(); }
    @Override public SessionContext getSessionContext() { return new SessionContext(getLastUser(), getSessionData()); }
    /**
     * A key that was never set, or was removed, reads as null and counts as absent.
     */
    @Override public boolean hasKey(String key) { return getString(key) != null; }
    @Override public boolean isStored(String key) { return hasKey(key); }
    @Override public void reset() { resetSettings(); }
    @Override public String getString(String key) { return storage.getString(key); }
    @Override public void refresh() { load(); }
    @Override public void removeKey(String key) { storage.remove(key); m_dirty = true; }
    @Override public String getSessionData() { return getString(SESSION_DATA); }
    @Override public void clearSession() { removeKey(SESSION_DATA); }

    /**
     * A null value removes the key, so putString(k, null) makes hasKey(k) false.
     */
    @Override
    public void putString(String key, String value) {
        if (value == null) {
            removeKey(key);
        } else {
            storage.putString(key, value);
            m_dirty = true;
        }
    }

    /** Forgets a known user (live and paper). */
    @Override
    public void removeItem(String user) {
        // Removes every entry with that user name from the list knownUsers.getAll returns, and
        // saves the list only when something was removed.
        if (knownUsers.getAll().removeIf(known -> StringUtils.isEqual(known.getUserName(), user))) {
            persistStorage(knownUsers, "known_users");
        }
    }

    @Override
    public void putFlag(String key, String sub, boolean theOne) {
        // The key is joined with a dot, e.g. ("alert", "sound") is stored as "alert.sound".
        storage.putBoolean(key + "." + sub, theOne);
        m_dirty = true;
    }

    /**
     * PrefStore.getAll returns a copy, so changing the map changes no stored value.
     */
    @Override public Map getValues() { return storage.getAll(); }

    @Override
    public void putAll(Map newValues) {
        if (newValues != null) {
            for (Object entry : newValues.entrySet()) {
                Map.Entry e = (Map.Entry) entry;
                if (e.getValue() instanceof Integer) {
                    storage.putInt(String.valueOf(e.getKey()), (Integer) e.getValue());
                    m_dirty = true;
                } else if (e.getValue() instanceof Boolean) {
                    storage.putBoolean(String.valueOf(e.getKey()), (Boolean) e.getValue());
                    m_dirty = true;
                } else {
                    putString(String.valueOf(e.getKey()), e.getValue() == null ? null : String.valueOf(e.getValue()));
                }
            }
        }
    }
}
