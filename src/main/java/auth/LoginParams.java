package auth;

import login.LoginMode;

/**
 * What a login is started with: the login mode (user, tokens, live/paper), the password when the
 * user typed one, and whether a read-only session is asked for.
 */
public class LoginParams {

    public final LoginMode mode;
    public final String password;
    public final boolean readOnly;

    public LoginParams(LoginMode mode, String password, boolean readOnly) {
        this.mode = mode;
        this.password = password;
        this.readOnly = readOnly;
    }

    public LoginMode getMode() {
        return mode;
    }

    public String getPassword() {
        return password;
    }

    public boolean isReadOnly() {
        return readOnly;
    }
}
