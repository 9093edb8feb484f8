/*
 * Callbacks a login screen receives during connection and login, on top of ConnectionListener.
 * LoginResponseHandler calls onDisconnect for every reply, then at most one of onLoginInfo,
 * onLoginFailure, onLoginDontResetPage or onAccountUpdate depending on the reply fields.
 */
package login;

import com.connection.auth2.MobileAuthParams;
import com.connection.connect.ConnectionListener;

import java.util.Map;

import messages.ApiError;
import common.BaseError;

public interface LoginView extends ConnectionListener {

    public void onConnected();

    public void onSessionId(String sessionId);

    public void onSessionData(String sessionId, byte[] data, Integer counter, String hmac);

    public void onRequestParams(String url, Map headers, String method, Integer bodyLength);

    public void onAuthParams(MobileAuthParams authParams);

    public void onAuthBytes(byte[] data, MobileAuthParams.XYZAuthMessageType authMsgType);

    public void onLoginInfo(LoginResponseInfo response);

    public void onLoginFailure(String failureText);

    /** The server keeps the login page as it is (no page reset); no error is reported. */
    public void onLoginDontResetPage(String dontResetPage);

    public void onResponse(ApiError response);

    public void onDisconnect();

    /**
     * Receives both ServerError and LoginErrorReason values from LoginResponseHandler.
     */
    public void onAccountUpdate(BaseError s);

    public void onWarning(String message);

    public void onReset();

}
