package session;

import common.BaseError;

import login.LoginMode;

/**
 * Carries one login request (user name, password, the live/paper choice, start-up data) to the
 * session and its outcome back. A callback made from another one (the parent) starts with the
 * parent's request and passes every outcome it does not handle itself on to the parent.
 */
public class LoginRequestCallback {

    public final LoginRequestCallback parent;

    public String username;
    public String password;
    public boolean chooserEnabled;
    public String startupData;
    public boolean readOnly;

    public LoginRequestCallback() {
        this.parent = null;
    }

    public LoginRequestCallback(LoginRequestCallback parent) {
        this.parent = parent;
        if (parent != null) {
            this.username = parent.username;
            this.password = parent.password;
            this.chooserEnabled = parent.chooserEnabled;
            this.startupData = parent.startupData;
            this.readOnly = parent.readOnly;
        }
    }

    /** The login succeeded for the given mode. */
    public void onSuccess(LoginMode mode) {
        if (parent != null) {
            parent.onSuccess(mode);
        }
    }

    /** The login failed (or was not started because a field was empty). */
    public void onFailure() {
        if (parent != null) {
            parent.onFailure();
        }
    }

    /** The login failed with the given error; by default it ends as onFailure. */
    public void onError(BaseError error) {
        if (parent != null) {
            parent.onError(error);
        } else {
            onFailure();
        }
    }

    /** The form refused the entered values before any login was sent. */
    public void onValidationFailed() {
        if (parent != null) {
            parent.onValidationFailed();
        } else {
            onFailure();
        }
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /** True when the paper (simulated) trading mode was chosen. */
    public boolean isChooserEnabled() {
        return chooserEnabled;
    }

    public void setChooserEnabled(boolean chooserEnabled) {
        this.chooserEnabled = chooserEnabled;
    }

    public String getStartupData() {
        return startupData;
    }

    public void setStartupData(String startupData) {
        this.startupData = startupData;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }
}
