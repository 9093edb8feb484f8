/*
 * Contract for an authentication session behind the login flow. Callers configure it with
 * listeners, retry count, timeout, username and read-only state, and drive it with connect,
 * startLogin and the send methods. Parsed traffic comes in through onMessage, onAuthMessage,
 * onError and onAuthFailure, and state is queried with isReady, isAuthenticated, isBusy and
 * similar checks. Stored tokens are handled through readTokens and clearTokens.
 */
package login;

import zenralio.shared.web.WebAppParams;

import com.connection.auth2.AuthMessage;
import com.connection.auth2.AuthRequest;
import com.connection.auth2.AuthResponse;
import com.connection.auth2.AuthSession;
import com.connection.auth2.AuthenticationMessageSWTK;
import com.connection.auth2.LoadedTokenDataList;
import com.connection.auth2.MobileAuthParams;
import com.connection.auth2.StateListener;
import com.connection.auth2.TokenRequest;
import com.connection.auth2.XYZSessionTokenType;

import common.BaseError;

public interface LoginSession {

    void setRetryCount(int retryCount);

    void setUsername(String m_username);

    boolean isPaperAccount();

    XYZSessionTokenType getTokenType();

    void postCallback(Runnable runnable);

    void setReadOnly(boolean readOnly);

    void setAuthListener(AuthSession.Listener m_authListener);

    void setStateListener(StateListener m_stateListener);

    void setStatusListener(WebAppParams statusListener);

    void sendSsoAuth(BaseError saveError, MobileAuthParams saveAuthParams);

    void sendLoginToken(String tokenValue, MobileAuthParams authParams);

    void sendTokenRequest(TokenRequest tokeRequest);

    void reset();

    LoadedTokenDataList readTokens(LoadedTokenDataList.ReadTokensMode mode);

    void setTimeout(long secondsDelay);

    boolean isAuthenticated();

    void clearTokens();

    boolean isTerminated();

    boolean isReady();

    void close();

    boolean isResuming();

    /**
     * Takes the LoginResponseInfo type that LoginResponseHandler hands to LoginView.onLoginInfo.
     */
    void startLogin(LoginResponseInfo loginInfo, MobileAuthParams authParams);

    void onAuthFailure(AuthResponse authResponse, AuthenticationMessageSWTK.FailureReason failureReason);

    void onError(String message);

    void onAuthMessage(AuthMessage msg);

    void onMessage(AuthResponse parsed);

    void sendRequest(AuthRequest request);

    boolean isSecure();

    void disconnect();

    boolean isSessionActive();

    boolean isBusy();

    void connect();
}
