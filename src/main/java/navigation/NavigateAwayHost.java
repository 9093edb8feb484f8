package navigation;

/**
 * A screen that must finish something (e.g. confirm leaving an unsent order) before the app
 * navigates away; it runs the navigation when ready.
 */
public interface NavigateAwayHost {
    void navigateAway(Runnable navigation);
}
