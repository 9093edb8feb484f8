/*
 * Maps the app host and login controller calls onto one SessionManager. Most state queries and
 * actions are handed straight to it, and auth callbacks from the login flow go to the
 * AuthSession.Listener that was set last. A static initializer registers listeners for five server
 * message types with AppConfig when the class loads. Prompts, toasts and wizards go to the
 * managers of the instance built most recently. Bulletins and push messages are posted to the main
 * thread and handled statically. The username field must be set through setUsername before
 * sendLoginToken, because that method builds its LoginMode from it.
 */
package app.bridge;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.connection.auth2.AuthMessage;
import com.connection.auth2.AuthRequest;
import com.connection.auth2.AuthResponse;
import com.connection.auth2.AuthSession;
import com.connection.auth2.AuthenticationMessageSWTK;
import com.connection.auth2.LoadedTokenDataList;
import com.connection.auth2.MobileAuthParams;
import com.connection.auth2.SessionToken;
import com.connection.auth2.StateListener;
import com.connection.auth2.TokenRequest;
import com.connection.auth2.XYZSessionTokenType;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;


import asyncui.BulletinsHolder;

import auth.LoginParams;

import common.BaseError;

import login.LoginMode;
import login.LoginResponseInfo;
import login.LoginSession2;

import utils.Logger;

import zenralio.shared.activity.base.ActivityBaseHolder;
import zenralio.shared.activity.login.LoginController;
import zenralio.shared.app.AppHostContext;
import zenralio.shared.app.UserDemoMailConfirmation;
import zenralio.shared.web.WebAppParams;

/**
 * The app host's view of the login session (AppHostContext), backed by SessionManager: it starts
 * and ends logins, tells the session's state and carries the auth messages of the current login.
 */
public class SessionHostContext implements AppHostContext, LoginController {

    public final SessionManager sessions;
    /**
     * postToUi and postCallback both post here, so their runnables run on the main thread in the
     * order they were posted.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A copy-on-write list lets setDemoMailConfirmation remove an entry while iterating without a
     * ConcurrentModificationException, because each loop walks a snapshot.
     */
    public final List<UserDemoMailConfirmation> confirmations = new CopyOnWriteArrayList<>();

    /**
     * onAuthFailure, onAuthMessage and onMessage each copy this field into a local before the null
     * check, so a listener replaced in between cannot be read as null after the check.
     */
    public AuthSession.Listener authListener;
    public StateListener stateListener;
    public WebAppParams statusListener;
    public int retryCount;
    public long timeoutSeconds;
    public String username;

    /** Message types of what the server sends for the user at any time: prompts, toasts, wizards. */
    public static final String TYPE_ASYNC_PROMPT = "AP";
    public static final String TYPE_ASYNC_TOAST = "AT";
    public static final String TYPE_ASYNC_WIZARD = "AW";

    /** Message types of a bulletin (MESSAGE_ID: its id, DATA: its HTML) and a push message (DATA: {id, title, text, time}). */
    public static final String TYPE_BULLETIN = "BL";
    public static final String TYPE_PUSH_MESSAGE = "PM";

    /** The host the async messages go to: the one made last (one per app). */
    private static volatile SessionHostContext s_current;

    static {
        // This block runs once, when the class loads, possibly before any instance exists, so
        // onAsyncMessage must handle s_current being null. Prompt, toast and wizard messages are
        // handled on whatever thread AppConfig calls from. Bulletins and push messages are first
        // posted to the main looper.
        control.AppConfig config = control.AppConfig.instance();
        config.addTypeListener(TYPE_ASYNC_PROMPT, SessionHostContext::onAsyncMessage);
        config.addTypeListener(TYPE_ASYNC_TOAST, SessionHostContext::onAsyncMessage);
        config.addTypeListener(TYPE_ASYNC_WIZARD, SessionHostContext::onAsyncMessage);
        config.addTypeListener(TYPE_BULLETIN, m -> new Handler(Looper.getMainLooper()).post(() -> onBulletin(m)));
        config.addTypeListener(TYPE_PUSH_MESSAGE, m -> new Handler(Looper.getMainLooper()).post(() -> onPushMessage(m)));
    }

    /** A bulletin of the server: kept by the bulletins handler; the screen shown is told. */
    static void onBulletin(messages.ApiError message) {
        zenralio.shared.bulletin.BulletinsMessageHandler handler = zenralio.shared.bulletin.BulletinsMessageHandler.instance();
        // If MESSAGE_ID is missing or is not a decimal integer, parseInt throws
        // NumberFormatException, and this method does not catch it.
        handler.onBulletin(new bulletin.Bulletin(Integer.parseInt(app.brarovia.FieldTags.MESSAGE_ID.getString(message.getFields())),
                message.getPayload()));
        // Only a BaseActivity is told of the update; a null current activity fails the instanceof
        // test and is skipped.
        Activity activity = zenralio.activity.base.BaseActivity.currentActivity();
        if (activity instanceof zenralio.activity.base.BaseActivity) {
            ((zenralio.activity.base.BaseActivity) activity).onBulletinsUpdated(handler);
        }
    }

    /** A push message of the server: it goes to the push lists. */
    static void onPushMessage(messages.ApiError message) {
        try {
            // String.valueOf turns a null payload into "null", which JSONObject rejects with a
            // JSONException, so the message is logged and dropped rather than causing a
            // NullPointerException.
            org.json.JSONObject data = new org.json.JSONObject(String.valueOf(message.getPayload()));
            // "id" is required, because getString throws when it is absent and that is caught
            // below. A missing title or text becomes an empty string, and a missing time becomes
            // 0.
            push.PushListModel.onPushMessage(new pushlist.PushRow(data.getString("id"), data.optString("title"),
                    data.optString("text"), data.optLong("time")));
        } catch (org.json.JSONException e) {
            Logger.warn("SessionHostContext: push message without JSON data: " + message);
        }
    }

    /**
     * Field initializers run before the constructor body, so each manager receives this while
     * sessions is still unassigned and s_current has not yet been updated.
     */
    public final zenralio.shared.app.AsyncPromptManager prompts = new zenralio.shared.app.AsyncPromptManager(this);
    public final zenralio.shared.app.AsyncToastManager toasts = new zenralio.shared.app.AsyncToastManager(this);
    public final zenralio.shared.app.AsyncWizardManager wizards = new zenralio.shared.app.AsyncWizardManager(this);

    public SessionHostContext(SessionManager sessions) {
        this.sessions = sessions;
        // Each new instance replaces s_current, so only the newest host receives async prompts,
        // toasts and wizards.
        s_current = this;
    }

    /** A prompt, toast (DATA: the message's JSON) or wizard (MESSAGE_ID, DATA: its JSON) from the server. */
    static void onAsyncMessage(messages.ApiError message) {
        // The volatile field is read once, so the whole message is handled by one host even if
        // another host is built meanwhile.
        SessionHostContext host = s_current;
        if (host == null) {
            return;
        }
        String type = message.getTypeName();
        // A prompt is built from the raw message. A toast or wizard needs its payload as a JSON
        // object, and a payload that does not parse is logged and dropped.
        if (TYPE_ASYNC_PROMPT.equals(type)) {
            host.prompts.enqueuePrompt(new app.contracts2.PromptRequest(message));
            return;
        }
        org.json.JSONObject data;
        try {
            data = new org.json.JSONObject(String.valueOf(message.getPayload()));
        } catch (org.json.JSONException e) {
            Logger.warn("SessionHostContext: async message without JSON data: " + message);
            return;
        }
        if (TYPE_ASYNC_TOAST.equals(type)) {
            host.toasts.addToast(ui.BottomSheetContent.fromJson(data));
        } else {
            host.wizards.setWizard(new ui.WizardContent(app.brarovia.FieldTags.MESSAGE_ID.getString(message.getFields()), data));
        }
    }

    @Override
    public asyncui.AsyncPromptHandler asyncPrompts() {
        return prompts;
    }

    @Override
    public asyncui.AsyncToastHandler asyncToasts() {
        return toasts;
    }

    @Override
    public asyncui.AsyncWizardHandler asyncWizard() {
        return wizards;
    }

    // ---------------------------------------------------------------- AppHostContext

    @Override
    public boolean isActive() {
        return sessions.isLoggedIn();
    }

    @Override
    public void startLogin(LoginParams login) {
        LoginMode mode = login.getMode();
        // The read-only flag is set on the mode object from the login params. The password is
        // passed to begin separately, with null as the third argument.
        mode.setReadOnly(login.isReadOnly());
        sessions.begin(mode, login.getPassword(), null);
    }

    @Override
    public LoginController loginController() {
        return this;
    }

    @Override
    public LoginMode loginMode() {
        return sessions.getLoginMode();
    }

    @Override
    public void setLoginMode(LoginMode mode) {
        sessions.onLoginResult(mode);
    }

    @Override
    public LoginMode getAuthStateHandler() {
        // A new LoginMode is built from the last tried session, so calling setReadOnly on the
        // result leaves s.mode unchanged. The password comes from the session, not from its mode.
        LoginSession2 s = sessions.lastTried;
        if (s == null) {
            return null;
        }
        LoginMode m = new LoginMode(s.mode.getUsername(), s.password, s.mode.getTokens(), s.mode.isPaper(), s.mode.isDemo());
        m.setReadOnly(s.mode.isReadOnly());
        return m;
    }

    @Override
    public boolean isLoggingIn() {
        return sessions.isLoginPending();
    }

    @Override
    public void resetState() {
        // Confirmations, prompts and toasts are cleared; the wizard manager is not touched here.
        confirmations.clear();
        prompts.clear();
        toasts.clear();
    }

    @Override
    public UserDemoMailConfirmation.State demoMailState(String demoCode) {
        // The loop does not stop at the first match. When several entries match, the state of the
        // last one in list order wins, and UNKNOWN is returned when none match.
        UserDemoMailConfirmation.State result = UserDemoMailConfirmation.State.UNKNOWN;
        for (UserDemoMailConfirmation c : confirmations) {
            if (c.matches(demoCode)) {
                result = c.getState();
            }
        }
        return result;
    }

    @Override
    public void setDemoMailConfirmation(UserDemoMailConfirmation confirmation) {
        // At most the first entry that isSameAs the new one is removed, and the new one is
        // appended. The replacement therefore ends up last, which is the position demoMailState
        // favours.
        for (UserDemoMailConfirmation c : confirmations) {
            if (c.isSameAs(confirmation)) {
                confirmations.remove(c);
                break;
            }
        }
        confirmations.add(confirmation);
    }

    @Override
    public void onB2fRoClick() {
        sessions.getLoginHandler().onB2fRoClick();
    }

    @Override
    public void postToUi(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /** Dialog states belong to an activity's holder; the session has none of its own. */
    @Override
    public ActivityBaseHolder.DialogState dialogState() {
        return null;
    }

    @Override
    public BulletinsHolder bulletins() {
        // The returned holder asks the bulletins handler afresh each time it is queried, so its
        // unread list reflects the handler's state at that moment.
        return () -> zenralio.shared.bulletin.BulletinsMessageHandler.instance().unreadBulletins();
    }

    @Override
    public Activity activity() {
        return zenralio.activity.base.BaseActivity.currentActivity();
    }

    // ---------------------------------------------------------------- LoginController

    @Override
    public boolean isLoginPending() {
        return sessions.isLoginPending();
    }

    @Override
    public boolean isLoggedIn() {
        return sessions.isLoggedIn();
    }

    @Override
    public void logout() {
        sessions.logout();
    }

    // ---------------------------------------------------------------- LoginSession

    @Override
    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    @Override
    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public boolean isPaperAccount() {
        // When no login mode is known, the account counts as not paper.
        LoginMode m = sessions.getLoginMode();
        return m != null && m.isPaper();
    }

    @Override
    public XYZSessionTokenType getTokenType() {
        LoginSession2 s = sessions.getSession();
        return s != null ? s.getTokenType() : null;
    }

    @Override
    public void postCallback(Runnable runnable) {
        mainHandler.post(runnable);
    }

    @Override
    public void setReadOnly(boolean readOnly) {
        sessions.switchReadOnly(readOnly);
    }

    @Override
    public void setAuthListener(AuthSession.Listener listener) {
        authListener = listener;
    }

    @Override
    public void setStateListener(StateListener listener) {
        stateListener = listener;
    }

    @Override
    public void setStatusListener(WebAppParams listener) {
        statusListener = listener;
    }

    /** Logs in again with the session's token, keeping the error and parameters of the last try. */
    @Override
    public void sendSsoAuth(BaseError saveError, MobileAuthParams saveAuthParams) {
        // The error is recorded only when params are given. The reconnect happens only when a
        // login mode exists, and it keeps that mode's read-only flag.
        if (saveAuthParams != null) {
            saveAuthParams.setLastError(saveError);
        }
        LoginMode m = sessions.getLoginMode();
        if (m != null) {
            sessions.reconnect(m, m.isReadOnly());
        }
    }

    @Override
    public void sendLoginToken(String tokenValue, MobileAuthParams authParams) {
        // Without a token, this is a tokenless mode whose paper flag comes from the preferences.
        // With a token, the hex string is unhexed into PC_READY token bytes and wrapped as a SOFT
        // session token with 0L, keeping the same paper flag. In both cases the password is empty.
        LoginMode m = new LoginMode(username, "", null, sessions.getPreferences().isEnabled());
        if (tokenValue != null) {
            m = new LoginMode(username, "", new LoadedTokenDataList(new SessionToken(username,
                    new com.connection.auth2.TokenByteData(com.connection.auth2.ChallengeProof.unhex(tokenValue),
                            com.connection.auth2.TokenByteData.ENCRYPTION.PC_READY), XYZSessionTokenType.SOFT, 0L)), m.isPaper());
        }
        sessions.startSession(m);
    }

    @Override
    public void sendTokenRequest(TokenRequest request) {
        // A request with a null token leads to a tokenless login in sendLoginToken.
        sendLoginToken(request.getToken(), request.getAuthParams());
    }

    @Override
    public void reset() {
        sessions.logout();
    }

    @Override
    public LoadedTokenDataList readTokens(LoadedTokenDataList.ReadTokensMode mode) {
        // The list is always built from AppContext's loaded tokens, whatever mode is requested.
        return new LoadedTokenDataList(zenralio.shared.app.AppContext.getInstance().getLoadedTokens());
    }

    @Override
    public void setTimeout(long secondsDelay) {
        timeoutSeconds = secondsDelay;
    }

    @Override
    public boolean isAuthenticated() {
        return sessions.isLoggedIn();
    }

    @Override
    public void clearTokens() {
        // The static field is read once into a local; null means there are no stored tokens, so
        // there is nothing to clear.
        SessionManager.StoredTokens t = SessionManager.storedTokens;
        if (t != null) {
            t.clear();
        }
    }

    @Override
    public boolean isTerminated() {
        // Terminated means no session object exists, whatever the login state.
        return sessions.getSession() == null;
    }

    @Override
    public boolean isReady() {
        return sessions.isLoggedIn();
    }

    @Override
    public void close() {
        sessions.logout();
    }

    @Override
    public boolean isResuming() {
        // Resuming means a login is pending and a login mode is already known.
        return sessions.isLoginPending() && sessions.getLoginMode() != null;
    }

    @Override
    public void startLogin(LoginResponseInfo loginInfo, MobileAuthParams authParams) {
        // The login info goes to the current session; it is dropped when there is no session.
        LoginSession2 s = sessions.getSession();
        if (s != null) {
            s.onLoginInfo(loginInfo);
        }
    }

    @Override
    public void onAuthFailure(AuthResponse authResponse, AuthenticationMessageSWTK.FailureReason failureReason) {
        // The failure reason is only logged. The listener receives the response through
        // onAuthResult, the same call onMessage uses.
        Logger.warn("SessionHostContext: auth failed " + failureReason);
        AuthSession.Listener l = authListener;
        if (l != null) {
            l.onAuthResult(authResponse);
        }
    }

    @Override
    public void onError(String message) {
        Logger.warn("SessionHostContext: " + message);
    }

    @Override
    public void onAuthMessage(AuthMessage msg) {
        AuthSession.Listener l = authListener;
        if (l != null) {
            l.onChallenge(msg);
        }
    }

    @Override
    public void onMessage(AuthResponse parsed) {
        AuthSession.Listener l = authListener;
        if (l != null) {
            l.onAuthResult(parsed);
        }
    }

    @Override
    public void sendRequest(AuthRequest request) {
        // Only the request's message is passed to SessionManager.send.
        sessions.send(request.getMessage());
    }

    @Override
    public boolean isSecure() {
        return serverSecure();
    }

    public static boolean serverSecure() {
        // Static, so it can be called without an instance. Security follows the SSL setting of the
        // LOGIN connection's server parameters.
        return SessionManager.serverParams(com.connection.connect.ConnectionType.LOGIN).isSsl();
    }

    @Override
    public void disconnect() {
        // This closes the session object itself, whereas logout, reset and close go through
        // SessionManager.logout.
        LoginSession2 s = sessions.getSession();
        if (s != null) {
            s.close();
        }
    }

    @Override
    public boolean isSessionActive() {
        return sessions.isLoggedIn();
    }

    @Override
    public boolean isBusy() {
        return sessions.isLoginPending();
    }

    @Override
    public void connect() {
        LoginMode m = sessions.getLoginMode();
        // Nothing happens when the user is already logged in or no login mode is known; otherwise
        // the known mode reconnects with its own read-only flag.
        if (m != null && !sessions.isLoggedIn()) {
            sessions.reconnect(m, m.isReadOnly());
        }
    }
}
