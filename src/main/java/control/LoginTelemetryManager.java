/*
 * Records timestamped login check points while a login attempt runs and sends them as JSON
 * telemetry, together with device, session and login-screen details. startLogin clears old state,
 * sets endPoint, port, attempt and start time, and adds socket_start. After that, each post* call
 * hands a check point or an upload to Telemetry.execute, and check points are recorded only while
 * endPoint is non-empty. Uploads go through buildTelemetryObject, then either to the telemetry
 * channel in live mode or to an HTTP POST that falls back to telemetryUrl. Every uploadTelemetry
 * call clears the shared check point list. ScreenFlags separately holds a screen name that is
 * reported once its allow, login-sent and login-finished flags pass its guard.
 */
package control;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

import login.LoginMode;

import trading.session.TradingUserSession;

import fa.HttpRequest;
import fa.MainThread;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.AppSessionFacade;
import utils.DateUtils2;
import utils.Logger;
import utils.MessageBuilder;
import utils.PrefixedLogger;
import utils.SystemInfo;

import common.BaseError;
import strings.StringUtils;

/**
 * Collects login check points and uploads them as telemetry.
 */
public abstract class LoginTelemetryManager extends Telemetry {
    /**
     * One millisecond time format in the US Eastern zone with daylight saving (EST5EDT). It is
     * shared by every check point tr stamp and by time_stamp and login_tap_tr in the built
     * payload.
     */
    public static final SimpleDateFormat DATE_FORMAT = createDateFormat();
    public static SimpleDateFormat getDateFormat() {
        return DATE_FORMAT;
    }

    /**
     * A non-empty endPoint switches recording on: createCheckPoint and addCheckPointAndUpload do
     * nothing while it is null or empty, and resetLoginState nulls it.
     */
    public String endPoint;
    public int port;
    /**
     * Set by each startLogin and reset to -1 by resetLoginState; it is sent together with port
     * except in SSO telemetry.
     */
    public int attempt;
    /**
     * Holds LoginMode.encode of the user name, set by startLoginInternal; uploadTelemetry decodes
     * it back for the payload's user field.
     */
    public String authToken;
    /**
     * recordStartTime sets startTime and timestamp to the same wall-clock millis; startTime goes
     * out as the string t, timestamp formatted as time_stamp.
     */
    public long startTime;
    public long timestamp;
    /**
     * Seconds taken from the session's last update in setLoginParams; buildUploadPayload sends it
     * as sstm unless Logger.isUnset flags it.
     */
    public long serverTime;
    public String userSession;
    public boolean powerSave;
    public boolean newUser;
    /**
     * Millis of the login tap. Zero means not yet recorded, and the first LOGIN payload built then
     * fills it with the current time.
     */
    public long loginTapTime;
    public boolean biometryEnabled;
    public boolean screenReaderOn;

    public String serverName;
    /**
     * HTTP target chosen at login start; startLoginInternal replaces an empty value with
     * telemetryUrl().
     */
    public String uploadUrl;

    /**
     * Check points of the current attempt. The copy-on-write list lets buildTelemetryObject
     * iterate while other calls add or clear entries, without ConcurrentModificationException.
     */
    public final List<CheckPoint> checkPoints = new CopyOnWriteArrayList<>();

    /**
     * Pairs a screen name with bit flags, both read and written under lock(); toString names bit 1
     * allow, bit 2 login_sent and bit 4 login_finished.
     */
    public static class ScreenFlags extends z8.SyncFlags {
        public String screen;

        /**
         * Clears the screen and all flags in one locked step. With clearAllow true, bit 1 is set
         * again afterwards, so true leaves allow on and false leaves every flag off.
         */
        public void resetScreenFlags(boolean clearAllow) {
            synchronized(lock()) {
                screen = null;
                clearAll();
                if (clearAllow) {
                    set(1);
                }
            }
        }

        /**
         * Returns the stored screen only when a screen is present and the flags pass the guard
         * below. It then consumes it by clearing the screen and every flag, so the same screen is
         * reported once. Otherwise it returns null and changes nothing.
         */
        public String getScreenForReportAndClear() {
            String screenToReport;
            String summary;
            synchronized(lock()) {
                // allow, login sent and login finished must all be set
                screenToReport = isSet(7) ? screen: null;
                // The snapshot is taken under the lock, so the debug line shows the state as
                // tested, before any reset.
                summary = this.toString();
                if (screenToReport != null) {
                    // The nested synchronized on the same lock() object works because Java
                    // monitors are reentrant.
                    resetScreenFlags(false);
                }
            }
            Logger.debug("ScreenFlags.getScreenForReportAndClear() " + summary);
            return screenToReport;
        }

        public void setScreen(String s) {
            synchronized(lock()) {
                screen = s;
            }
        }

        @Override
        public String toString() {
            return "ScrTelemetryFlags{" +
                    "screen='" + screen + '\'' +
                    ", allow='" + isSet(1) + '\'' +
                    ", login_sent='" + isSet(2) + '\'' +
                    ", login_finished='" + isSet(4) + '\'' +
                    '}';
        }


    }

    /**
     * Shared screen state, changed by setScreen, markLoginSent, finishLogin,
     * setSecondFactorAllowed and clearPostLoginData.
     */
    public final ScreenFlags screenFlags = new ScreenFlags();

    public final PrefixedLogger logger;

    /** Where telemetry is posted outside live mode: the setting tws.telemetry.url (the start and the tests point it at the web-app stand-in). */
    public static String telemetryUrl() {
        return System.getProperty("tws.telemetry.url", "http://127.0.0.1/proxy/telemetry/noAuthAdd");
    }

    public static LoginTelemetryManager getInstance2() {
        return AppSessionFacade.getConfig();
    }

    public LoginTelemetryManager(String prefix) {
        this.logger = new PrefixedLogger(prefix);
    }

    public abstract String getAdvertisingId();

    public abstract String getPreLoginSessionId();

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setEndPoint(String endPoint) {
        this.endPoint = endPoint;
    }

    /**
     * Passes the inverse of keepAllow: keepAllow false leaves bit 1 set after the reset, while
     * keepAllow true clears it with the rest.
     */
    public void clearPostLoginData(boolean keepAllow) {
        Logger.debug("LoginTelemetryManager clearPostLoginData()");
        screenFlags.resetScreenFlags(!keepAllow);
    }

    public static SimpleDateFormat createDateFormat() {
        final SimpleDateFormat tf = DateUtils2.newMillisTimeFormat();
        final TimeZone tz = TimeZone.getTimeZone("EST5EDT");
        tf.setTimeZone(tz);
        return tf;
    }

    public final void addCheckPoint(String name) {
        createCheckPoint(name);
    }

    /**
     * Returns the new check point, already appended to checkPoints. It returns null when endPoint
     * is empty or the constructor threw, so callers that add fields must check for null.
     */
    public final CheckPoint createCheckPoint(String name) {
        CheckPoint checkPoint = null;

        if (!StringUtils.isNullOrEmpty(endPoint)) {
            try {
                checkPoint = new CheckPoint(name);
                checkPoints.add(checkPoint);
            } catch (Exception e) {
                logger.err("Failed", e);
            }

            logger.log("addCheckPoint:" + name);
        }

        return checkPoint;
    }

    /**
     * Uploads one check point as SCREEN telemetry with success true. It uses its own list, so the
     * attempt's check points are not sent with it, and it does not need endPoint set.
     * uploadTelemetry still clears checkPoints afterwards.
     */
    public final void addCheckPointAndUploadSingle(String name, String screen) {
        try {
            final CopyOnWriteArrayList<CheckPoint> list = new CopyOnWriteArrayList<>();
            CheckPoint cp = new CheckPoint(name);
            list.add(cp);
            final LoginTelemetryDataHolder dh = new LoginTelemetryDataHolder()
                    .withType(LoginTelemetryDataHolder.TelemetryType.SCREEN)
                    .withSuccess(true)
                    .withScreen(screen)
                    .withCheckPoints(list);

            uploadTelemetry(dh);
        } catch (Exception e) {
            logger.err("Failed addCheckPointAndUploadSingle", e);
        }

        logger.log("addCheckPointAndUploadSingle:" + name);
    }

    /**
     * Adds a final check point and uploads the whole attempt list. Nothing happens when no check
     * point was recorded or endPoint is empty, so a failure before startLogin sends nothing. The
     * live list is passed in and is cleared by uploadTelemetry once the JSON is built.
     */
    public final void addCheckPointAndUpload(String name, boolean success, String failedReason) {
        if (!checkPoints.isEmpty() && StringUtils.isNotEmpty(endPoint)) {
            createCheckPoint(name);

            final LoginTelemetryDataHolder dh = new LoginTelemetryDataHolder()
                    .withSuccess(success)
                    .withReason(failedReason)
                    .withCheckPoints(checkPoints);

            uploadTelemetry(dh);
        }
    }

    /**
     * ts is stored under the key tokens, and resume as the string true or false.
     */
    public final void addLoginStart(String name, long ts, boolean resume) {
        final CheckPoint cp = createCheckPoint(name);
        if (cp != null) {
            try {
                final JSONObject data = cp.getData();
                data.put("tokens", ts);
                data.put("resume", String.valueOf(resume));
            } catch (Exception e) {
                logger.err("Failed", e);
            }
        }
    }

    public final void addSecondFactorStart(String type) {
        final CheckPoint cp = createCheckPoint("second_factor_start");
        if (cp != null) {
            try {
                final JSONObject data = cp.getData();
                data.put("type", type);
            } catch (Exception ignored) {
            }
        }
    }

    public final void addLoginMessageResponse(long ct, long tt) {
        final CheckPoint cp = createCheckPoint("login_message_resp");
        if (cp != null) {
            try {
                final JSONObject data = cp.getData();
                data.put("resume", String.valueOf(true));
                data.put("cur_token", ct);
                data.put("resp_token", tt);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Reads semicolon-separated text. Field 4 is parsed as the long token, which stays 0 if
     * parsing fails; field 3 is the second-factor list, added only when non-empty. For
     * "a;b;c;SMS;42" the check point gets token 42 and second_factor_list SMS.
     */
    public final void parseAuthConfig(String str) {
        final CheckPoint cp = createCheckPoint("auth_config");
        if (cp != null) {
            final List<String> tokens = MessageBuilder.split(str, ";");

            long token = 0;
            try {
                token = Long.parseLong(tokens.get(4));
            } catch (Exception e) {
                logger.err("Failed to parse:" + str, e);
            }

            String sf = tokens.get(3);

            try {
                final JSONObject data = cp.getData();
                data.put("token", token);
                if (StringUtils.isNotEmpty(sf)) {
                    data.put("second_factor_list", sf);
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * After this, createCheckPoint records nothing until the next startLogin sets endPoint again;
     * attempt -1 and startTime 0 mark that no attempt is active.
     */
    public final void resetLoginState() {
        setEndPoint(null);
        attempt = -1;
        startTime = 0;
    }

    /**
     * Drives bit 1, the allow flag that flushScreenFlags needs together with bits 2 and 4.
     */
    public void setSecondFactorAllowed(boolean b) {
        if (b) {
            screenFlags.set(1);
        } else {
            screenFlags.unset(1);
        }
    }

    /**
     * Order matters here. Check points are cleared first, and endPoint must be set before the
     * final createCheckPoint, or socket_start would be dropped. The user name is stored encoded,
     * the session farm becomes serverName, and an empty uploadUrl selects telemetryUrl().
     */
    public final void startLoginInternal(TradingUserSession session, String uploadUrl, boolean powerSave, String endPoint, int port, int attempt) {
        clearCheckPoints();

        final LoginMode user = session != null ? session.getUser() : null;
        String authToken = user != null ? (LoginMode.encode(user.getUserName())) : null;
        setAuthToken(authToken);

        String userSession = session != null ? session.getFarm() : null;
        setServerName(userSession);

        this.uploadUrl = StringUtils.isNotEmpty(uploadUrl) ? uploadUrl : telemetryUrl();
        this.powerSave = powerSave;
        setLoginParams(session);

        setEndPoint(endPoint);
        this.port = port;
        this.attempt = attempt;
        setServerName(session != null ? session.getFarm() : null);
        recordStartTime();

        // newUser is sent, as new_user, only in LOGIN telemetry.
        this.newUser = AppSessionFacade.canAccess(user);

        createCheckPoint("socket_start");
    }

    public final void clearCheckPoints() {
        checkPoints.clear();
    }

    /**
     * A missing session is treated as lastUpdate Long.MAX_VALUE. userSession and serverTime are
     * refreshed only when Logger.isUnset does not flag the value; serverTime is lastUpdate in
     * seconds, so 12,345,678 ms gives 12,345. The menu is told of the resulting userSession,
     * including null.
     */
    public final void setLoginParams(TradingUserSession session) {
        final long lastUpdate = session != null ? session.getLastUpdate() : Long.MAX_VALUE;
        if (!Logger.isUnset(lastUpdate)) {
            userSession = MainThread.toUserSession(lastUpdate);
            serverTime = lastUpdate / 1000;
        }

        userSession = !Logger.isUnset(lastUpdate) ? MainThread.toUserSession(lastUpdate) : null;
        AppSessionFacade.getMenu().onUserSessionChanged(userSession);
    }

    public void setUserSession(String userSession) {
        this.userSession = userSession;
    }

    public abstract void onSessionTokenChanged(String tm);

    /**
     * Builds the data object. The root holds a, t, signal, optional server_name and user_session,
     * power_save and time_stamp, and everything about the attempt goes under check_point. Holder
     * strings are added only when non-empty. auth_info must be JSON text, because a parse failure
     * throws JSONException to the caller.
     */
    public final JSONObject buildTelemetryObject(final LoginTelemetryDataHolder telemetryDataHolder) throws JSONException {
        final JSONObject jRoot = new JSONObject();
        jRoot.put("a", telemetryDataHolder.getType().action());
        jRoot.put("t", String.valueOf(startTime));

        String signal = AppConfig.getInstance().getSignal();
        jRoot.put("signal", signal);

        if (StringUtils.isNotEmpty(serverName)) {
            jRoot.put("server_name", serverName);
        }

        if (!StringUtils.isNullOrEmpty(userSession)) {
            jRoot.put("user_session", userSession);
        }

        jRoot.put("power_save", String.valueOf(powerSave));

        JSONObject check_point = new JSONObject();
        jRoot.put("time_stamp", getDateFormat().format(timestamp));
        jRoot.put("check_point", check_point);
        check_point.put("end_point", endPoint);

        // SSO telemetry omits port and attempt.
        if (telemetryDataHolder.getType() != LoginTelemetryDataHolder.TelemetryType.SSO) {
            check_point.put("port", port);
            check_point.put("attempt", attempt);
        }

        check_point.put("pre_login_sid", getPreLoginSessionId());

        final JSONObject id = new JSONObject();
        id.put("adid", getAdvertisingId());

        check_point.put("ext_id", id);

        check_point.put("success", Boolean.toString(telemetryDataHolder.isSuccess()));

        final String shortReason = telemetryDataHolder.getReason();
        if (StringUtils.isNotEmpty(shortReason)) {
            check_point.put("reason", shortReason);
        }

        final String screen = telemetryDataHolder.getScreen();
        if (StringUtils.isNotEmpty(screen)) {
            check_point.put("screen", screen);
        }

        final String sso = telemetryDataHolder.getSso();
        if (StringUtils.isNotEmpty(sso)) {
            check_point.put("sso", sso);
        }

        final String auth_info = telemetryDataHolder.getAuthInfo();
        if (StringUtils.isNotEmpty(auth_info)) {
            check_point.put("auth_info", new JSONObject(auth_info));
        }

        Telemetry.putVersion(check_point);

        // Only LOGIN telemetry adds new_user, login_tap_tr, is_biometry and is_screen_reader_on.
        final boolean isLogin = StringUtils.areEqual(telemetryDataHolder.getType(), LoginTelemetryDataHolder.TelemetryType.LOGIN);
        if (isLogin) {
            check_point.put("new_user", newUser);

            // A zero loginTapTime is replaced by the current time and kept, so repeated LOGIN
            // builds report the same tap time until resetFlags zeroes it.
            this.loginTapTime = this.loginTapTime > 0 ? this.loginTapTime : System.currentTimeMillis();
            check_point.put("login_tap_tr", getDateFormat().format(this.loginTapTime));
            check_point.put("is_biometry", biometryEnabled);
            check_point.put("is_screen_reader_on", screenReaderOn);
        }

        // The list key is added only when Logger.isEmpty does not flag the list; each entry is the
        // check point's own data object.
        final List<CheckPoint> checkPointList = telemetryDataHolder.getCheckPoints();
        if (!Logger.isEmpty(checkPointList)) {
            final JSONArray array = new JSONArray();
            check_point.put("list", array);

            for (CheckPoint cp : checkPointList) {
                array.put(cp.getData());
            }
        }

        // SysInfo
        SystemInfo systemInfo = AppConfig.getInstance().getSystemInfo();
        // The vulnerability block is sent only for telemetry without a screen and only when system
        // info reports a vulnerability; each field inside it is added only when present.
        if (StringUtils.isNullOrEmpty(screen) &&
                systemInfo != null && systemInfo.hasVulnerability()) {
            JSONObject sysInfo = new JSONObject();
            check_point.put("vulnerability", sysInfo);

            if (systemInfo.isCrashlyticsRooted()) {
                sysInfo.put("crashlytics_rooted", true);
            }

            final String bp = systemInfo.getBuildProp();
            if (StringUtils.isNotEmpty(bp)) {
                sysInfo.put("build_prop", bp);
            }

            final String ra = systemInfo.getRootedApk();
            if (StringUtils.isNotEmpty(ra)) {
                sysInfo.put("rooted_apk", ra);
            }

            final String su = systemInfo.getSuBinaries();
            if (StringUtils.isNotEmpty(su)) {
                sysInfo.put("su_binaries", su);
            }
        }

        return jRoot;
    }

    /**
     * Wraps the data object for HTTP upload. user is the given token, or noname when that is
     * empty; sstm is serverTime, or else the current time in seconds; info comes from
     * Telemetry.putInfo.
     */
    public final JSONObject buildUploadPayload(final LoginTelemetryDataHolder telemetryDataHolder, String auth_token) throws JSONException {
        final JSONObject jRoot = new JSONObject();
        jRoot.put("user", StringUtils.isNullOrEmpty(auth_token) ? "noname" : auth_token);

        final long ts = !Logger.isUnset(serverTime) ? serverTime : System.currentTimeMillis() / 1000;
        jRoot.put("sstm", ts);

        Telemetry.putInfo(jRoot, "info", false);

        final JSONObject data = buildTelemetryObject(telemetryDataHolder);
        jRoot.put("data", data);

        return jRoot;
    }

    /**
     * Posts buff to uploadUrl and returns true only on HTTP 200. Any thrown error is logged and
     * leaves errcode at 0, so the result is false. The response code is read before the output
     * stream closes.
     */
    public static boolean postTelemetry(final byte[] buff, Map<String, String> headers, final String uploadUrl, final PrefixedLogger log, boolean forceUpload) {
        int errcode = 0;

        try (final HttpRequest request = HttpRequest.open(uploadUrl, "POST", headers)) {
            try (final OutputStream is = request.getOutputStream()) {
                is.write(buff);
                is.flush();
                errcode = request.getResponseCode();
                final String errmsg = request.getResponseMessage();

                // The response line is logged only with forceUpload or verbose logging; non-200
                // codes are always logged as errors.
                if (forceUpload || AppConfig.getInstance().isVerboseLogging()) {
                    log.log(String.format("uploadToRestImpl:API=%s respCode=%s, respMsg=%s", uploadUrl, errcode, errmsg), true);
                }

                if (errcode != HttpURLConnection.HTTP_OK) {
                    log.err(String.format("uploadToRestImpl:FAILED , API=%s respCode=%s, respMsg=%s", uploadUrl, errcode, errmsg));
                }
            }
        } catch (Throwable e) {
            log.err(String.format("uploadToRestImpl:FAILED , API=%s , errorMsg=%s", uploadUrl, e.getMessage()), e);
        }

        return errcode == HttpURLConnection.HTTP_OK;
    }

    public void sendTelemetry(final JSONObject msg, String info) {
        sendTelemetryRaw(msg, info, false);
    }

    public abstract void sendTelemetryRaw(final JSONObject msg, String info, boolean forceUpload);


    /**
     * Builds the data object. In live mode it sends it on the telemetry channel under the type's
     * action; otherwise it decodes authToken, wraps the payload and posts it over HTTP. A build
     * failure skips sending, yet checkPoints are cleared in every case.
     */
    public void uploadTelemetry(final LoginTelemetryDataHolder telemetryDataHolder) {
        JSONObject jRoot = null;
        try {
            jRoot = buildTelemetryObject(telemetryDataHolder);
        } catch (Throwable e) {
            logger.err("Failed", e);
        }

        if (jRoot != null) {
            if (isLiveMode()) {
                final String action = telemetryDataHolder.getType().action();
                // Live mode sends the bare data object, without the user, sstm and info wrapper.
                Telemetry.getInstance().getTelemetryChannel().send(action, null, jRoot);
            } else {
                try {
                    final String auth_token = LoginMode.decode(authToken);
                    final JSONObject msg = buildUploadPayload(telemetryDataHolder, auth_token);
                    uploadTelemetryJson(msg, auth_token);
                } catch (JSONException e) {
                    logger.err("Failed to upload telemetry", e);
                }
            }
        }

        clearCheckPoints();
    }

    public void uploadTelemetryJson(final JSONObject msg, final String popupMessage) {
        postTelemetryJson(msg, popupMessage, false);
    }

    /**
     * Posts msg as UTF-8 JSON with an explicit Content-Length. An empty uploadUrl posts straight
     * to telemetryUrl(). Otherwise a failed post to uploadUrl is retried once at telemetryUrl()
     * unless the two are equal, so at most two requests are made.
     */
    public void postTelemetryJson(final JSONObject msg, final String popupMessage, boolean forceUpload) {
        final byte[] buff = msg.toString().getBytes(StandardCharsets.UTF_8);

        final Hashtable<String, String> headers = new Hashtable<>();
        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/json");
        headers.put("User-Agent", "Mozilla/5.0");
        headers.put("Content-Length", Integer.toString(buff.length));

        // Read once into a local, so both the empty check and the fallback use the same value.
        final String uploadUrl = this.uploadUrl;

        if (forceUpload || AppConfig.getInstance().isVerboseLogging()) {
            // uploadTelemetry passes the decoded user token as popupMessage, so outside
            // AuthConnection debug mode the logged text shows its encoded form instead.
            String sendMsg = !com.connection.auth2.AuthConnection.isDebugMode() && StringUtils.isNotEmpty(popupMessage) ? msg.toString().replace(popupMessage, LoginMode.encode(popupMessage)) : msg.toString();
            logger.log(String.format("uploadToRestImpl:sendMsg=%s", sendMsg), true);
        }

        if (StringUtils.isNullOrEmpty(uploadUrl)) {
            postTelemetry(buff, headers, telemetryUrl(), logger, forceUpload);
        } else if (!postTelemetry(buff, headers, uploadUrl, logger, forceUpload)) {
            if (!Logger.areEqual(uploadUrl, telemetryUrl())) {
                postTelemetry(buff, headers, telemetryUrl(), logger, forceUpload);
            }
        }
    }

    /**
     * Sets bit 4 and tries to flush, so a stored screen is reported once allow and login-sent are
     * also set.
     */
    public void finishLogin() {
        screenFlags.set(4);
        logger.log("loginFinished!");
        flushScreenFlags();
    }

    /**
     * Sets bit 2; like finishLogin, it flushes in case this was the last missing flag.
     */
    public void markLoginSent() {
        screenFlags.set(2);
        Logger.debug("LoginTelemetryManager loginSent!");
        flushScreenFlags();
    }

    public abstract void onLoginPrepared();
    public abstract void onTelemetryReset();
    public abstract void onLoginSent();
    public abstract void onLoginFinished();
    public abstract void onLoginStateChanged(boolean newState);
    public abstract void onLoginClosed();

    public void setScreenReaderOn(boolean isOn) {
        this.screenReaderOn = isOn;
    }

    public void setBiometryEnabled(boolean en) {
        this.biometryEnabled = en;
    }

    public void recordLoginStartTime() {
        this.loginTapTime = System.currentTimeMillis();
    }

    public void recordStartTime() {
        startTime = timestamp = System.currentTimeMillis();
    }

    /**
     * Uploads the stored screen as a response check point when getScreenForReportAndClear releases
     * it. It runs after each flag or screen change, so the report goes out on whichever change
     * arrives last.
     */
    public final void flushScreenFlags() {
        String scr = screenFlags.getScreenForReportAndClear();

        if (scr != null) {
            postCheckPointAndUpload("response", scr);
        }
    }

    public void setScreen(String s) {
        screenFlags.setScreen(s);
        flushScreenFlags();
    }

    /**
     * Zeroing loginTapTime lets the next LOGIN build take a fresh tap time.
     */
    public void resetFlags() {
        biometryEnabled = false;
        loginTapTime = 0;
    }

    /**
     * Hands startLoginInternal to Telemetry.execute, the same way the post* methods below defer
     * their work.
     */
    public void startLogin(final String endPoint, final int port, final int attempt, final TradingUserSession session, final String uploadUrl, final boolean powerSave) {
        Telemetry.execute(() -> {
            startLoginInternal(session, uploadUrl, powerSave, endPoint, port, attempt);
        });
    }

    public final void postCheckPoint(String name) {
        Telemetry.execute(() -> {
            addCheckPoint(name);
        });
    }

    /** The user pressed the login button. */
    public void trackLoginClick() {
        postCheckPoint("login_click");
    }

    public void postSocketEnd() {
        postCheckPoint("socket_end");
    }

    public void postXstStart() {
        postCheckPoint("xst_start");
    }

    public void postXstEnd() {
        postCheckPoint("xst_end");
    }

    public void postXyzStart() {
        postCheckPoint("xyz_start");
    }

    public void postXyzEnd() {
        postCheckPoint("xyz_end");
    }

    public void postGetLinksStart() {
        postCheckPoint("get_links_start");
    }

    public void postGetLinksEnd() {
        postCheckPoint("get_links_end");
    }

    public void postDownloadWlbIconStart() {
        postCheckPoint("download_wlb_icon_start");
    }

    public void postDownloadWlbIconEnd() {
        postCheckPoint("download_wlb_icon_end");
    }

    public void postColumnsDescriptorStart() {
        postCheckPoint("columns_descriptor_start");
    }

    public void postColumnsDescriptorEnd() {
        postCheckPoint("columns_descriptor_end");
    }

    public void postHomePagePreloadStart() {
        postCheckPoint("home_page_preload_start");
    }

    public void postHomePagePreloadEnd() {
        postCheckPoint("home_page_preload_end");
    }

    public void postLoginMessageResp() {
        postCheckPoint("login_message_resp");
    }

    /**
     * Records fail without uploading, then queues conman_redirect, which uploads the attempt's
     * list with success false and reason redirect.
     */
    public void postFailure() {
        postCheckPoint("fail");
        postCheckPointWithFlag("conman_redirect", false, "redirect");
    }

    public void postUserCancel() {
        postCheckPoint("fail");
        postCheckPointWithFlag("user_cancel", false, "interrupted by user");
    }

    public void postLoginTokens(long ct, long tt) {
        Telemetry.execute(() -> {
            addLoginMessageResponse(ct, tt);
        });
    }

    /**
     * A null or empty message is reported as internal error.
     */
    public void postFailureMessage(String message) {
        postCheckPointWithFlag("fail", false, StringUtils.isNotEmpty(message) ? message : "internal error");
    }

    public void postSecondFactorCancel() {
        postCheckPointWithFlag("second_factor_cancel", false, "interrupted by user");
    }

    public void postSecondFactorType(String type) {
        Telemetry.execute(() -> {
            addSecondFactorStart(type);
        });
    }

    /**
     * recovery selects login_start_concurrent instead of login_start.
     */
    public void postLoginStart(boolean recovery, long ts, boolean resume) {
        final String name = recovery ? "login_start_concurrent" : "login_start";
        Telemetry.execute(() -> {
            addLoginStart(name, ts, resume);
        });
    }

    public void postXmlAuthConfig(String s) {
        Telemetry.execute(() -> {
            parseAuthConfig(s);
        });
    }

    public void postNsFixStart() {
        postCheckPoint("ns_fix_start");
    }

    /**
     * flag becomes the upload's success value and message its reason.
     */
    public final void postCheckPointWithFlag(String name, boolean flag, String message) {
        Telemetry.execute(() -> {
            addCheckPointAndUpload(name, flag, message);
        });
    }

    public final void postCheckPointAndUpload(String name, String screenValue) {
        Telemetry.execute(() -> {
            addCheckPointAndUploadSingle(name, screenValue);
        });
    }

    public void postResetLoginState() {
        Telemetry.execute(() -> {
            resetLoginState();
        });
    }

    /**
     * True when bit 1, the allow flag, is set.
     */
    public boolean isSecondFactorAllowed() {
        return screenFlags.isSet(1);
    }

    public void postSecondFactorEnd() {
        postCheckPoint("second_factor_end");
    }

    /**
     * Queues the finish upload with success true, then sets the login-finished flag directly,
     * which may release a pending screen report.
     */
    public void postFinish() {
        postCheckPointWithFlag("finish", true, null);
        finishLogin();
    }

    public void postError(BaseError error) {
        // A null error is reported as internal error.
        postFailureMessage(error != null ? error.getErrorText() : "internal error");
    }


    /**
     * A check point is one JSON object holding its name under a and its creation time under tr.
     * getData returns that same object, so callers can add fields after it is already listed.
     */
    public static class CheckPoint {
        public final JSONObject data = new JSONObject();

        public CheckPoint(String name) throws JSONException {
            data.put("a", name);
            data.put("tr", getDateFormat().format(System.currentTimeMillis()));
        }

        public JSONObject getData() {
            return data;
        }

        @Override
        public String toString() {
            return StringUtils.toLogString(data.toString());
        }
    }

}
