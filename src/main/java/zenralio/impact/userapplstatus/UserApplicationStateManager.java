package zenralio.impact.userapplstatus;

import androidx.fragment.app.FragmentManager;

/**
 * The state of the user's account application (for users who have not finished opening an
 * account), refreshed after each login. A sheet about it is shown once per known state.
 */
public class UserApplicationStateManager {

    public static final UserApplicationStateManager INSTANCE = new UserApplicationStateManager();

    public volatile String state;
    public volatile String shownState;

    public static UserApplicationStateManager getInstance() {
        return INSTANCE;
    }

    /** Forgets the known state; the next login reports it again. */
    public void refresh() {
        state = null;
    }

    public void setState(String state) {
        this.state = state;
    }

    /** True when there is a state the user has not seen the sheet for yet. */
    public boolean shouldShow(FragmentManager fragmentManager) {
        String s = state;
        return s != null && !s.equals(shownState) && !fragmentManager.isStateSaved();
    }

    public void markShown() {
        shownState = state;
    }
}
