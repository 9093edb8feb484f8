/*
 * Runs one login and the session that follows it over a single connection. connect() opens a
 * ConnectionBase on the single sender thread, registers this object as its listener and sends the
 * login message. The state then moves from CONNECTING to AUTHENTICATING. While authenticating,
 * each "A" reply is one of three things: a challenge, answered with a signed reply; a
 * second-factor request, passed to the listener; or a final reply, handed to LoginResponseHandler,
 * which reaches back through the LoginView methods. Listener callbacks are posted to the main
 * looper, and the finished flag lets the listener hear of a failure or disconnect at most once.
 */
package login;

import android.os.Handler;
import android.os.Looper;

import com.connection.auth2.AuthConnection;
import com.connection.auth2.AuthorizationData;
import com.connection.auth2.MobileAuthParams;
import com.connection.auth2.PcKeyCodec;
import com.connection.auth2.SessionToken;
import com.connection.auth2.XYZSessionTokenType;
import com.connection.connect.ConnectMessage;
import com.connection.connect.ConnectResponse;
import com.connection.connect.ConnectionParams;
import com.connection.connect.WireFormat;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import app.brarovia.FieldTags;

import common.BaseError;

import control.LoginErrorReason;

import messages.ApiError;
import messages.MessageType;

import pa.ConnectionBase;

import utils.ClientInfo;
import utils.Logger;

/**
 * One login session over one connection: it opens the socket, sends the "A" login message, answers
 * the server's challenge from the password, hands the final reply to LoginResponseHandler and, once
 * logged in, carries the app's other requests and passes their replies on.
 * Listener calls are made on the main thread.
 */
public class LoginSession2 implements LoginView {

    /** Outcome and traffic of a session. */
    public interface Listener {
        void onLoggedIn(LoginSession2 session, LoginResponseInfo info);

        void onLoginFailed(LoginSession2 session, BaseError error);

        /** The connection ended after (or before) the login; not called for close(). */
        void onDisconnected(LoginSession2 session);

        /** A reply other than a login reply. */
        void onMessage(LoginSession2 session, ApiError message);

        /** The server asks for the second factor (a code from the given kind of device). */
        default void onSecondFactorRequired(LoginSession2 session, String deviceKind) {
        }
    }

    /**
     * The state goes from NEW to CONNECTING in connect(), to AUTHENTICATING once the login is
     * about to be sent, and to LOGGED_IN in onLoginInfo. It ends in FAILED through fail(), or in
     * CLOSED through close() or the loss of a logged-in connection.
     */
    public static final int STATE_NEW = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_AUTHENTICATING = 2;
    public static final int STATE_LOGGED_IN = 3;
    public static final int STATE_FAILED = 4;
    public static final int STATE_CLOSED = 5;

    /**
     * Shared by every session in the process, and each connect() takes the next value for its
     * login. For example, the first session's login gets id 1 and the next session's login gets id
     * 2.
     */
    public static final AtomicLong messageIds = new AtomicLong(1);

    /** Key that protects the per-user tokens kept in the settings. */
    public static volatile String sessionKey = "tws-session";

    public final ConnectionParams params;
    public final LoginMode mode;
    public final String password;
    public final Listener listener;
    public final MobileAuthParams authParams;
    /**
     * One thread runs connecting and every send in the order they were queued, so a challenge
     * answer cannot overtake the login message. The daemon flag keeps this thread from holding the
     * process open.
     */
    public final ExecutorService sender = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "login-session");
        t.setDaemon(true);
        return t;
    });
    /**
     * Listener callbacks go through this handler because connection events and the sender's work
     * arrive on other threads.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Stays null until the sender thread creates the connection. Each user copies it to a local
     * first, so the null check and the call see the same object.
     */
    public volatile ConnectionBase connection;
    public volatile int state = STATE_NEW;
    public volatile LoginResponseInfo loginInfo;
    /** The feature switches the login reply granted (LoginTags.INFO_FEATURES), or null. */
    public volatile String features;
    /**
     * Starts from the mode and may be changed by setReadOnly before connect(). When true, the
     * login carries field i7 set to "1".
     */
    public volatile boolean readOnly;
    /**
     * Set once the session ends through close(), fail() or the loss of a logged-in connection.
     * Later calls to fail() and onConnectionClosed then return at once.
     */
    public volatile boolean finished;
    /**
     * Written on the sender thread. Challenge answers and second-factor messages carry this same
     * id.
     */
    public long loginMessageId;

    public LoginSession2(ConnectionParams params, LoginMode mode, String password, Listener listener) {
        this.params = params;
        this.mode = mode;
        this.password = password;
        this.listener = listener;
        SessionToken token = mode.getToken();
        // MobileAuthParams gets the token as hex only when the mode holds a token with non-empty
        // data; otherwise it gets null.
        this.authParams = new MobileAuthParams(token != null && !token.data().isEmpty() ? token.toHex() : null);
        this.readOnly = mode.isReadOnly();
    }

    public static String getSessionKey() {
        return sessionKey;
    }

    public int getState() {
        return state;
    }

    public boolean isLoggedIn() {
        return state == STATE_LOGGED_IN;
    }

    public LoginResponseInfo getLoginInfo() {
        return loginInfo;
    }

    /** Opens the connection and sends the login, off the calling thread. */
    public void connect() {
        // Set before the task is queued, so getState() already reports CONNECTING while the socket
        // is still being opened on the sender thread.
        state = STATE_CONNECTING;
        sender.execute(() -> {
            try {
                ConnectionBase c = ConnectionBase.create(params);
                connection = c;
                c.setListener(this);
                c.connect();
                c.start();
                onConnected();
                ClientInfo.getInstance().setUserName(mode.getUsername());
                loginMessageId = messageIds.getAndIncrement();
                LoginMessage login = LoginMessage.forLogin(mode, loginMessageId, false,
                        String.valueOf(loginMessageId), false, null, authParams, false, null, false, null, null, false);
                // A read-only session requests read-only by putting "1" under i7, unless forLogin
                // already put a value in that field.
                if (readOnly && !login.has(FieldTags.i7.getId())) {
                    login.put(FieldTags.i7.getId(), "1");
                }
                // Set before send, so that a reply arriving quickly is already taken as a login
                // step by onMessage, which only treats "A" replies as login steps in
                // AUTHENTICATING.
                state = STATE_AUTHENTICATING;
                c.send(login);
                if (c.isTelemetryEnabled()) {
                    control.LoginTelemetryManager.getInstance2().markLoginSent();
                }
            } catch (com.connection.connect.Connection.FinishConnectionException | javax.net.ssl.SSLException e) {
                // TLS failed (e.g. an untrusted server certificate, which the user is asked about)
                Logger.warn("LoginSession2: secure connect to " + params + " failed: " + e);
                fail(LoginErrorReason.SECURE_CONNECT_FAILED);
            } catch (IOException e) {
                // Handles I/O errors other than SSLException. SSLException is a subclass of
                // IOException, so the clause above must come first to catch it.
                Logger.warn("LoginSession2: connect to " + params + " failed: " + e);
                fail(LoginErrorReason.CONNECTION_LOST);
            } catch (RuntimeException e) {
                Logger.error("LoginSession2: login could not be sent", e);
                fail(LoginErrorReason.GENERAL_LOGIN_FAILED);
            }
        });
    }

    /** Sends a message of the logged-in session (requests of the app). */
    public void send(ConnectMessage message) {
        // Checked up front so that a closed session drops the message with a warning, instead of
        // execute() throwing on the shut-down executor.
        if (sender.isShutdown()) {
            Logger.warn("LoginSession2: session closed, message dropped");
            return;
        }
        sender.execute(() -> {
            ConnectionBase c = connection;
            try {
                // A send made before connect() has created the connection is logged and dropped,
                // the same way as an I/O failure.
                if (c == null) {
                    throw new IOException("not connected");
                }
                c.send(message);
            } catch (IOException e) {
                Logger.warn("LoginSession2: send failed: " + e);
            }
        });
    }

    /** Sends the second-factor code the user entered. */
    /** The challenge (and its verifier) of the second-factor step the server asked for, or null. */
    public volatile String secondFactorChallenge;
    public volatile String secondFactorVerifier;

    public void submitSecondFactor(String code) {
        LoginMessage m = new LoginMessage();
        // The code goes through send(), so it follows any message already queued. It is tied to
        // the login by the login message id under FieldTags.j.
        m.put(FieldTags.j.getId(), String.valueOf(loginMessageId));
        m.put(Integer.parseInt(LoginTags.SECOND_FACTOR_CODE), code);
        send(m);
    }

    /** Closes the connection without reporting a disconnect. */
    public void close() {
        // Set before the connection is closed, so the onConnectionClosed this may trigger reports
        // nothing to the listener.
        finished = true;
        state = STATE_CLOSED;
        ConnectionBase c = connection;
        if (c != null) {
            c.close();
        }
        // Tasks already queued still run, but later send() calls are dropped.
        sender.shutdown();
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public boolean isPaperAccount() {
        return mode.isPaper();
    }

    public XYZSessionTokenType getTokenType() {
        // Reads the process-wide authorization that storeAuthorization sets. The result is null
        // until one has been stored.
        AuthorizationData data = AuthConnection.getAuthorizationData();
        return data != null ? data.getTokenType() : null;
    }

    public void postCallback(Runnable runnable) {
        mainHandler.post(runnable);
    }

    // ---------------------------------------------------------------- connection events

    @Override
    public void onConnected() {
        Logger.debug("LoginSession2: connected to " + params);
    }

    @Override
    public void onMessage(ConnectResponse response) {
        ApiError reply = new ApiError(new String(response.getData(), WireFormat.CHARSET));
        // "A" replies are login steps only in AUTHENTICATING. After login, an "A" reply falls
        // through and is forwarded like any other reply.
        if ("A".equals(reply.fields().getType()) && state == STATE_AUTHENTICATING) {
            String challenge = reply.fields().getString(Integer.parseInt(LoginTags.CHALLENGE));
            if (challenge != null) {
                // The password answers the challenge inside authParams. The signed answer is
                // queued under the same login id, and the state stays AUTHENTICATING to wait for
                // the next reply.
                authParams.answerChallenge(password, challenge);
                send(LoginMessage.forSignedChallenge(loginMessageId, authParams));
                return;
            }
            String secondFactor = reply.fields().getString(Integer.parseInt(LoginTags.SECOND_FACTOR));
            if (secondFactor != null) {
                // Either value stays null when the reply lacks its field.
                secondFactorChallenge = reply.fields().getString(Integer.parseInt(LoginTags.SECOND_FACTOR_CHALLENGE));
                secondFactorVerifier = reply.fields().getString(Integer.parseInt(LoginTags.SECOND_FACTOR_VERIFIER));
                postCallback(() -> listener.onSecondFactorRequired(this, secondFactor));
                return;
            }
            // Stored before the handler runs, so features is already set when onLoggedIn is
            // posted.
            features = reply.fields().getString(Integer.parseInt(LoginTags.INFO_FEATURES));
            // A new handler is bound to this session as its LoginView for each final reply.
            new LoginResponseHandler(this).onLoginResponse(reply);
            return;
        }
        // Before login, a reply that is not a login step is dropped.
        if (state == STATE_LOGGED_IN) {
            postCallback(() -> listener.onMessage(this, reply));
        }
    }

    @Override
    public void onConnectionError(String message) {
        Logger.warn("LoginSession2: connection error " + message);
    }

    @Override
    public void onConnectionClosed() {
        // After close(), fail() or an earlier disconnect, a further close event is ignored.
        if (finished) {
            return;
        }
        // Losing a logged-in connection counts as a disconnect. Losing it before login fails the
        // login with CONNECTION_LOST.
        if (state == STATE_LOGGED_IN) {
            finished = true;
            state = STATE_CLOSED;
            postCallback(() -> listener.onDisconnected(this));
        } else {
            fail(LoginErrorReason.CONNECTION_LOST);
        }
    }

    // ---------------------------------------------------------------- login outcome (LoginView)

    /** Called first for every login reply; nothing waits on it here. */
    @Override
    public void onDisconnect() {
    }

    @Override
    public void onLoginInfo(LoginResponseInfo info) {
        // Set before the keys are stored and the callback is posted, so isLoggedIn() and
        // getLoginInfo() already hold when onLoggedIn runs.
        loginInfo = info;
        state = STATE_LOGGED_IN;
        storeAuthorization(info);
        postCallback(() -> listener.onLoggedIn(this, info));
    }

    /** Keeps the keys the server issued for this session, from which a stored token is derived. */
    public static void storeAuthorization(LoginResponseInfo info) {
        // A reply that lacks either key, or has an empty one, leaves the stored authorization
        // unchanged.
        String sk = info.B();
        String pc = info.f();
        if (sk == null || sk.isEmpty() || pc == null || pc.isEmpty()) {
            return;
        }
        // Both keys are parsed as base-16 strings, and the session token is always recorded as
        // SOFT with the reply's session id.
        AuthConnection.setAuthorization(
                new AuthorizationData(PcKeyCodec.parse(sk, 16, "bad session key"), XYZSessionTokenType.SOFT, 0L, info.getSessionId()),
                PcKeyCodec.parse(pc, 16, "bad public component"));
        try {
            // The expiry is in millis. When it is missing or not a number, Long.parseLong throws,
            // and the current expiry is prolonged instead.
            AuthConnection.setTokenExpiry(Long.parseLong(info.getTokenExpiry()));
        } catch (NumberFormatException e) {
            AuthConnection.prolongTokenExpiry();
        }
    }

    @Override
    public void onLoginFailure(String failureText) {
        fail(new LoginErrorReason(failureText));
    }

    @Override
    public void onLoginDontResetPage(String dontResetPage) {
        Logger.debug("LoginSession2: server keeps the login page (" + dontResetPage + ")");
    }

    @Override
    public void onAccountUpdate(BaseError error) {
        // An account-update error ends the session through fail(), both before and after login.
        fail(error);
    }

    /**
     * Only the first call gets past this check. Because finished is set before the connection is
     * closed, the resulting onConnectionClosed stays silent.
     */
    public void fail(BaseError error) {
        if (finished) {
            return;
        }
        finished = true;
        state = STATE_FAILED;
        ConnectionBase c = connection;
        if (c != null) {
            c.close();
        }
        postCallback(() -> listener.onLoginFailed(this, error));
    }

    @Override
    public void onSessionId(String sessionId) {
    }

    @Override
    public void onSessionData(String sessionId, byte[] data, Integer counter, String hmac) {
    }

    @Override
    public void onRequestParams(String url, Map headers, String method, Integer bodyLength) {
    }

    @Override
    public void onAuthParams(MobileAuthParams params) {
    }

    @Override
    public void onAuthBytes(byte[] data, MobileAuthParams.XYZAuthMessageType authMsgType) {
    }

    @Override
    public void onResponse(ApiError response) {
        // Unlike onMessage, this forwards the reply whatever the state is.
        postCallback(() -> listener.onMessage(this, response));
    }

    @Override
    public void onWarning(String message) {
        Logger.warn("LoginSession2: " + message);
    }

    @Override
    public void onReset() {
        // A reset ends the session through close(), which does not report a disconnect.
        close();
    }

    /** The connection as the app's data hub sees it: sends go through this session's sender. */
    public com.connection.connect.Connection asConnection() {
        // Kept in a local so the anonymous class can reach the session's own send and close, which
        // its methods of the same names hide.
        LoginSession2 session = this;
        return new com.connection.connect.Connection() {
            @Override
            public ConnectionParams getParams() {
                return params;
            }

            // Nothing to do here, because the session's own connect() opens the connection.
            @Override
            public void connect() {
            }

            @Override
            public void send(ConnectMessage message) {
                session.send(message);
            }

            @Override
            public void close() {
                session.close();
            }

            @Override
            public boolean isConnected() {
                ConnectionBase c = connection;
                // Reported connected only while the session is logged in and the underlying
                // connection is up.
                return session.isLoggedIn() && c != null && c.isConnected();
            }
        };
    }

    /** A message of the given type with the fields, ready to send. */
    public static ConnectMessage message(MessageType fields) {
        // Encodes by delegating to the given fields and passes values through without encoding. It
        // reports itself as neither fixed nor mutable.
        return new ConnectMessage() {
            @Override
            public String encodeValue(String value) {
                return value;
            }

            @Override
            public boolean isFixed() {
                return false;
            }

            @Override
            public boolean isMutable() {
                return false;
            }

            @Override
            public String encode() {
                return fields.encode();
            }
        };
    }
}
