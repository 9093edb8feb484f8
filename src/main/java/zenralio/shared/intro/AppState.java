package zenralio.shared.intro;

/**
 * Where the app is in its life: starting, logging in, logged in, logged out.
 */
public enum AppState {
    STARTING,
    LOGIN,
    LOGGED_IN,
    LOGGED_OUT
}
