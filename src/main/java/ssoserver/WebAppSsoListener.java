package ssoserver;

/**
 * Gets the outcome of a request for single-sign-on parameters of a web app: the server to open
 * and the token to present, or an error.
 */
public interface WebAppSsoListener {

    void onSuccess(String serverUrl, String token);

    void onError(String error);
}
