package zenralio.shared.activity.login;

/**
 * The screen that provides the login form of the impact login (IxteToForm).
 */
public interface LoginProvider extends LoginHost {
}
