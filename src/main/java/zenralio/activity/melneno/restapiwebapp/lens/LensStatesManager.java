package zenralio.activity.melneno.restapiwebapp.lens;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The Lens state of each account and whether the first-time Lens settings page was already shown.
 * Lens web apps listen for state changes and reload when an account's state changes.
 */
public final class LensStatesManager {
    private static final LensStatesManager INSTANCE = new LensStatesManager();

    /** What the app knows of a user's Lens setup. */
    public enum UserState {
        UNKNOWN(false),
        NOT_SET_UP(true),
        SET_UP(false);

        private final boolean m_showSettingOnStartup;

        UserState(boolean showSettingOnStartup) {
            m_showSettingOnStartup = showSettingOnStartup;
        }

        /** Whether the Lens settings page may open by itself when the app starts. */
        public boolean allowedToShowSettingOnStartup() {
            return m_showSettingOnStartup;
        }
    }

    public interface StateListener {
        void onUserStateChanged(String accountId, UserState oldState, UserState newState);
    }

    private final Map<String, UserState> m_states = new ConcurrentHashMap<>();
    private final List<StateListener> m_listeners = new CopyOnWriteArrayList<>();
    private volatile boolean m_firstTimeUserShown;

    private LensStatesManager() {
    }

    public static LensStatesManager getInstance() {
        return INSTANCE;
    }

    /** True once the first-time Lens settings page has been shown. */
    public boolean isFirstTimeUser() {
        return m_firstTimeUserShown;
    }

    public void setFirstTimeUserShown(boolean shown) {
        m_firstTimeUserShown = shown;
    }

    public UserState getState(String accountId) {
        final UserState state = accountId != null ? m_states.get(accountId) : null;
        return state != null ? state : UserState.UNKNOWN;
    }

    public void setState(String accountId, UserState state) {
        final UserState old = getState(accountId);
        m_states.put(accountId, state);
        for (StateListener l : m_listeners) {
            l.onUserStateChanged(accountId, old, state);
        }
    }

    public void addListener(StateListener listener) {
        if (!m_listeners.contains(listener)) {
            m_listeners.add(listener);
        }
    }

    public void removeListener(StateListener listener) {
        m_listeners.remove(listener);
    }
}
