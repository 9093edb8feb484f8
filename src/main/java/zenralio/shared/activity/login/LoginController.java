package zenralio.shared.activity.login;

import auth.LoginParams;

/**
 * Runs logins for the app host: starts one from its parameters, tells whether one is running, and
 * ends the session.
 */
public interface LoginController {

    void startLogin(LoginParams params);

    boolean isLoginPending();

    boolean isLoggedIn();

    void logout();
}
