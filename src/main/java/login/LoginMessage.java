/*
 * Builds the outgoing login messages of the connection protocol as ordered field lists. Each
 * static factory creates a LoginMessage of type "A", then appends tag values with addFieldText in
 * a fixed order. forLogin builds the full login, forSignedChallenge and forMobileSession build
 * messages keyed by a message id, forSessionToken builds token logins and forIdleCheck builds a
 * two-field message. buildStatsInfo and buildAccountInfo assemble "key=value;" device strings that
 * forLogin embeds. forLogin also stores the lowercased server name, which encodeValue later hands
 * to MessageBuilder whenever values are encoded.
 */
package login;

import zenralio.shared.auth.token.TokenManager;

import com.connection.auth2.AuthMessageReader;
import com.connection.auth2.ChallengeMessage;
import com.connection.auth2.DecodedMessage;
import com.connection.auth2.MessageDecoder;
import com.connection.auth2.MobileAuthParams;
import com.connection.auth2.PayloadWrapper;
import com.connection.auth2.ResponseMessage;
import com.connection.auth2.SessionToken;
import com.connection.auth2.XYZSessionTokenType;
import com.connection.connect.ConnectMessage;
import com.connection.connect.ConnectResponse;
import com.connection.connect.RawResponse;
import com.connection.fix.FixUtils;

import control.AppConfig;
import control.ClientConstants;
import control.FeatureFlags;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import fa.MainThread;
import messages.AnnotationResult;
import app.brarovia.FieldTags;
import marketdata.IntegerSet;
import ub.SecDevCodes;
import ub.SecDevType;
import utils.AppSessionFacade;
import utils.ClientInfo;
import utils.Logger;
import utils.MessageBuilder;
import utils.SystemInfo;
import z8.ByteCodec;
import z8.Settings;
import strings.StringUtils;

public class LoginMessage extends AnnotationResult implements ConnectMessage {

    /**
     * Test switch: when it is set and ClientInfo.getInstance().isDebugBuild() is true, forLogin leaves out the resume
     * auth parameters.
     */
    public static final AtomicBoolean simulateHotReconnect = new AtomicBoolean(false);

    /**
     * Set once by the constructor; of the factories only forLogin builds a fixed message.
     */
    public final boolean fixed;

    /**
     * Starts equal to fixed and stays writable; forLogin clears it when ip_mismatch or txtOff is
     * set.
     */
    public boolean mutable;

    /**
     * Null unless forLogin sets it; encodeValue passes whatever is here to
     * MessageBuilder.encodeValue.
     */
    public String serverName;
    
    public LoginMessage() {
        this(false);
    }

    public LoginMessage(boolean fixed) {
        super("A");
        this.fixed = fixed;
        this.mutable = fixed;
    }

    /**
     * Writes "d=" plus the device hash followed by as much of the device id as keeps the value to
     * 16 characters. Example: a 10-character hash leaves room for the first 6 id characters.
     */
    public static void appendDeviceInfo(StringBuffer sb, ClientInfo config) {
        String deviceId = StringUtils.nullAsEmpty(config.getDeviceId());

        // append as much as device hash plus some from device id
        String deviceInfo = StringUtils.nullAsEmpty(config.getDeviceHash());
        deviceInfo += FixUtils.truncate(deviceId, 16 - deviceInfo.length());

        // With both hash and id empty nothing is written, so no bare "d=;" appears.
        if (deviceInfo.length() > 0) {
            sb.append("d=").append(deviceInfo).append(';');
        }
    }

    /**
     * Passes maxLen 0 through to FixUtils.truncate; every key=value pair of buildStatsInfo and
     * buildAccountInfo except d goes through here.
     */
    public static void appendParam(StringBuffer tb, String attrName, String value) {
        appendParamLimited(tb, attrName, value, 0);
    }

    public static void appendParamLimited(StringBuffer tb, String attrName, String value, int maxLen) {
        // Null or empty values write nothing, not even the key, so absent data leaves no trace in
        // the string.
        if (StringUtils.isEmptyText(value)) {
            return;
        }
        tb.append(attrName);
        tb.append('=');
        tb.append(FixUtils.truncate(value, maxLen));
        tb.append(';');
    }

    /**
     * Fields go in the order products, m8, then the optional o8 token.
     */
    public static LoginMessage forSessionToken(MobileAuthParams authParams, String sessionToken) {
        LoginMessage loginMessage = new LoginMessage();
        // The products field always lists the single product ClientConstants.PRODUCT_ID.
        String products = IntegerSet.toText(IntegerSet.of(Arrays.asList(new Integer[]{ClientConstants.PRODUCT_ID})));
        String tagValue = FieldTags.z.m(products);
        loginMessage.addFieldText(tagValue);

        // Uses authParams.z() for m8, as forSignedChallenge does; forLogin fills m8 from d()
        // instead.
        tagValue = FieldTags.m8.m(authParams.z());
        loginMessage.addFieldText(tagValue);

        // A null or empty token leaves a message with only the products and m8 fields.
        if (StringUtils.isNotEmptyText(sessionToken)) {
            tagValue = FieldTags.o8.m(sessionToken);
            loginMessage.addFieldText(tagValue);

        }

        return loginMessage;
    }

    /**
     * The message id goes in j, and the challenge answer bytes go hex-encoded in x0.
     */
    public static LoginMessage forSignedChallenge(long message_id, MobileAuthParams authParams) {
        byte encryptedB[] = authParams.getChallengeAnswer();
        LoginMessage loginMessage = new LoginMessage();
        String tagValue = FieldTags.j.m(message_id);
        loginMessage.addFieldText(tagValue);

        String encChallengeResponse = ByteCodec.toHex(encryptedB);
        tagValue = FieldTags.x0.m(encChallengeResponse);
        loginMessage.addFieldText(tagValue);

        // Only in this case are the answer bytes decoded with MessageDecoder and default Settings.
        // m8 is appended when the decoded message is a ChallengeMessage or ResponseMessage whose
        // asksForAuthParams is true; any other decoded type adds nothing.
        if (authParams.repeatsParamsWithAnswer()) {
            DecodedMessage dest = new MessageDecoder(Settings.getDefault()).decode(
                    PayloadWrapper.wrap(AuthMessageReader.firstBytes(encryptedB, encryptedB.length)));

            if ((dest instanceof ChallengeMessage && ((ChallengeMessage) dest).asksForAuthParams()) ||
                    (dest instanceof ResponseMessage && ((ResponseMessage) dest).asksForAuthParams())) {

                tagValue = FieldTags.m8.m(authParams.z());
                loginMessage.addFieldText(tagValue);
            }
        }

        return loginMessage;
    }

    public static LoginMessage forIdleCheck() {
        LoginMessage lm = new LoginMessage();
        // Empties the field list so the message holds exactly the two fields added below.
        lm.removeFields();

        // toString reads this i field, so an idle-check message prints competingState=2, while
        // forLogin puts 0 or 1 there.
        String tagValue = FieldTags.i.m(2);
        lm.addFieldText(tagValue);

        // k is 1 here; forLogin sends 6 in k unless AppConfig.U0 is set.
        tagValue = FieldTags.k.m(1);
        lm.addFieldText(tagValue);

        return lm;
    }

    /**
     * Field order: j, w0, optional u0, x0 with the hex-encoded user name bytes, then optional D.
     */
    public static LoginMessage forMobileSession(long message_id, String sharedKey, byte[] encUserName,
                               String newUsername, Integer secDevIndex) {

        LoginMessage loginMessage = new LoginMessage();
        String tagValue = FieldTags.j.m(message_id);
        loginMessage.addFieldText(tagValue);

        tagValue = FieldTags.w0.m(sharedKey);
        loginMessage.addFieldText(tagValue);

        // A null or empty newUsername omits u0.
        if (StringUtils.isNotEmptyText(newUsername)) {
            tagValue = FieldTags.u0.m(newUsername);
            loginMessage.addFieldText(tagValue);
        }

        String encodedName = ByteCodec.toHex(encUserName);
        tagValue = FieldTags.x0.m(encodedName);
        loginMessage.addFieldText(tagValue);
        
        // A null index omits D; unlike the other fields, it is written through FieldTags.D.n.
        if (secDevIndex != null) {
            tagValue = FieldTags.D.n(secDevIndex);
            loginMessage.addFieldText(tagValue);
        }

        return loginMessage;
    }

    public static LoginMessage forLogin(LoginMode mode, long message_id, boolean ip_mismatch, 
                                        String requestID, boolean sendRequestResetPage,
                                        String remoteSystemId, MobileAuthParams auth_params,
                                        boolean isBinary, IntegerSet is_override,
                                        boolean txtOff, Integer sSoEntityId, SecDevType secDevType,
                                        boolean sendConinuumLoginParams) {
        // Starts fixed and mutable; ip_mismatch or txtOff then drops mutable while the message
        // stays fixed.
        LoginMessage loginMessage = new LoginMessage(true);
        if (ip_mismatch || txtOff) {
            loginMessage.mutable = false;
        }

        // "iserver" is the default system id
        if (!StringUtils.isNotEmptyText(remoteSystemId)) {
            remoteSystemId = "iserver";
        }
        // Null becomes "" and the name is lowercased, so serverName is never null once forLogin
        // has run.
        String serverName = StringUtils.nullAsEmpty(mode.getServerName()).toLowerCase();
        // Stored on the message because encodeValue passes it to MessageBuilder.encodeValue.
        loginMessage.serverName = serverName;

        // Under AppConfig.U0 the stats leave out device info and the s field. The k7 value below
        // then carries buildAccountInfo instead, but only when secDevType is given and mode.isDemo() is
        // false.
        String accountData = buildStatsInfo();
        // Clears the field list before the ordered tags are added; buildStatsInfo only builds a
        // string, so calling it first adds nothing to the message.
        loginMessage.removeFields();

        // remoteSystemId is already defaulted to "iserver" at this point.
        final String host = LoginMode.loginHost(serverName, remoteSystemId);
        String tagValue = FieldTags.b.m(host);
        loginMessage.addFieldText(tagValue);

        final String userName = ClientInfo.getInstance().getUserName();
        tagValue = FieldTags.n.m(userName);
        loginMessage.addFieldText(tagValue);

        // Zenith connections send their own session token; otherwise a stored token may be sent
        SessionToken sessionToken = mode.getLoginData().getSessionToken();
        // With no stored token the type is null and the Zenith branch is skipped.
        XYZSessionTokenType sessionTokenType = sessionToken != null ? sessionToken.getTokenType() : null;
        if (sessionTokenType != null && sessionTokenType.isZenith()) {
            String token = sessionToken.toHex();
            tagValue = FieldTags.jc.m(token);
            loginMessage.addFieldText(tagValue);
        } else if (FeatureFlags.J2()) {
            String token = TokenManager.instance().getDeviceToken();
            if (StringUtils.isNotEmptyText(token)) {
                tagValue = FieldTags.jc.m(token);
                loginMessage.addFieldText(tagValue);
            }
        }

        // Under AppConfig.U0 the d field with the server name and the k field are left out.
        if (!AppConfig.U0) {
            tagValue = FieldTags.d.m(loginMessage.serverName);
            loginMessage.addFieldText(tagValue);

            tagValue = FieldTags.k.m(6);
            loginMessage.addFieldText(tagValue);
        }

        // a8 can only follow m8: resume parameters are considered only when auth_params.n() is
        // true, and then only if they are non-empty.
        if (auth_params.n()) {
            tagValue = FieldTags.m8.m(auth_params.d());
            loginMessage.addFieldText(tagValue);

            String resumeAuthParameters = auth_params.getResumeParams();
            if (StringUtils.isNotEmptyText(resumeAuthParameters)) {

                if (ClientInfo.getInstance().isDebugBuild()
                        && LoginMessage.simulateHotReconnect.get()) {
                    Logger.logNotable("LoginMessage MOBILEPLAT-6617: simulated to don't send Resume Auth Parameters(Hot Reconnect)");
                } else {
                    tagValue = FieldTags.a8.m(resumeAuthParameters);
                    loginMessage.addFieldText(tagValue);
                }
            }
        }

        if (auth_params.hasNonce()) {
            tagValue = FieldTags.n8.m(auth_params.getNonce());
            loginMessage.addFieldText(tagValue);
        }

        if (StringUtils.isNotEmptyText(auth_params.getMobileToken())) {
            tagValue = FieldTags.o8.m(auth_params.getMobileToken());
            loginMessage.addFieldText(tagValue);
        }

        tagValue = FieldTags.u.m(AppSessionFacade.getBrandName());
        loginMessage.addFieldText(tagValue);

        // Carries the stats string computed before removeFields.
        tagValue = FieldTags.g.i(accountData);
        loginMessage.addFieldText(tagValue);

        // Without AppConfig.U0 the requestID goes in f, and h is always sent empty.
        if (!AppConfig.U0) {
            tagValue = FieldTags.f.i(requestID);
            loginMessage.addFieldText(tagValue);

            tagValue = FieldTags.h.i("");
            loginMessage.addFieldText(tagValue);
        }

        // Always present as 0 or 1; toString shows it as competingState.
        tagValue = FieldTags.i.m(ip_mismatch ? 1 : 0);
        loginMessage.addFieldText(tagValue);

        tagValue = FieldTags.j.m(message_id);
        loginMessage.addFieldText(tagValue);

        // Sent whether sendRequestResetPage is true or false.
        tagValue = FieldTags.J4.m(sendRequestResetPage);
        loginMessage.addFieldText(tagValue);

        // Added only when isBinary is true; a false value writes no t field at all.
        if (isBinary) {
            tagValue = FieldTags.t.m(true);
            loginMessage.addFieldText(tagValue);
        }

        if (AppConfig.isSimulatedLogin()) {
            tagValue = FieldTags.s6.m(true);
            loginMessage.addFieldText(tagValue);
        }

        if (is_override != null) {
            // The override set is written as "$" followed by its IntegerSet text; a null set omits
            // x.
            tagValue = "$" + IntegerSet.toText(is_override);
            tagValue = FieldTags.x.m(tagValue);
            loginMessage.addFieldText(tagValue);
        }

        // The same flag that cleared mutable also adds B=2.
        if (txtOff) {
            tagValue = FieldTags.B.m(2);
            loginMessage.addFieldText(tagValue);
        }
        
        // The SSO entity is sent only when neither mode.isDemo() nor mode.isPaper() is true.
        if (!mode.isDemo() && !mode.isPaper() && sSoEntityId != null) {
            tagValue = FieldTags.k6.n(sSoEntityId);
            loginMessage.addFieldText(tagValue);
        }

        if (AppConfig.getConfig().isReadOnlyLogin()) {
            tagValue = FieldTags.i7.m(true);
            loginMessage.addFieldText(tagValue);
        }
        
        // Skipped in demo mode or when secDevType is null. Under AppConfig.U0 the value is the
        // device code, then ";" and buildAccountInfo, so the device and OS pairs left out of the
        // stats string are sent here instead.
        if (!mode.isDemo() && secDevType != null) {
            String secDevTypeCode = new StringBuilder().append(SecDevCodes.code(secDevType))
                    .append(AppConfig.U0 ? ";" + buildAccountInfo() : "")
                    .toString();
            tagValue = FieldTags.k7.m(secDevTypeCode);
            loginMessage.addFieldText(tagValue);
        }

        // S is 4 when mode.isReadOnly() is true and 2 otherwise.
        long tlsVersion = mode.isReadOnly() ? 4L : 2L;
        tagValue = FieldTags.S.m(tlsVersion);
        loginMessage.addFieldText(tagValue);

        // t8 carries the lowercased OAuth server only for modes where LoginMode.usesOAuth is true.
        if (LoginMode.usesOAuth(mode)) {
            String lowercaseOAuthServer = mode.getOauthServer().toLowerCase();
            tagValue = FieldTags.t8.i(lowercaseOAuthServer);
            loginMessage.addFieldText(tagValue);
        }

        // The entity value is a fixed non-empty constant, so F8 is sent whenever
        // sendConinuumLoginParams is true.
        if (sendConinuumLoginParams) {
            final String continuumLoginEntity = "I5244132";
            if(StringUtils.isNotEmptyText(continuumLoginEntity)) {
                tagValue = FieldTags.F8.m(continuumLoginEntity);
                loginMessage.addFieldText(tagValue);
            }
        }

        if (mode.getRegion() != null) {
            tagValue = FieldTags.Y9.l(mode.getRegion());
            loginMessage.addFieldText(tagValue);
        }

        // Protocol version y is always the last field.
        tagValue = FieldTags.y.m(auth_params.getProtocolVersion());
        loginMessage.addFieldText(tagValue);

        return loginMessage;
    }

    /**
     * Wraps the bytes in a RawResponse without parsing them.
     */
    public static ConnectResponse wrapResponse(byte[] data) {
        return new RawResponse(data);
    }

    /**
     * Returns the d pair (when device info exists), then s with the OS version and a with the app
     * version; forLogin appends it to k7 under AppConfig.U0.
     */
    public static String buildAccountInfo() {
        ClientInfo config = ClientInfo.getInstance();
        StringBuffer accountInfo = new StringBuffer();
        appendDeviceInfo(accountInfo, config);
        appendParam(accountInfo, "s", config.getOsVersion());
        appendParam(accountInfo, "a", config.getAppVersion());
        return accountInfo.toString();
    }

    /**
     * Pairs appear in the order d, s, m, u, pp, rooted, each only when its value is non-empty.
     * Under AppConfig.U0 d and s are left out, and forLogin's k7 field can carry them through
     * buildAccountInfo.
     */
    public static String buildStatsInfo() {
        ClientInfo config = ClientInfo.getInstance();
        StringBuffer statsInfo = new StringBuffer();
        if (!AppConfig.U0) {
            appendDeviceInfo(statsInfo, config);
            appendParam(statsInfo, "s", config.getOsVersion());
        }
        appendParam(statsInfo, "m", config.getDeviceModel());
        appendParam(statsInfo, "u", config.getPlatform());
        appendParam(statsInfo, "pp", config.getManufacturer());

        // append rooted state info to statsInfo string
        SystemInfo sysInfo = ClientInfo.getInstance().getSystemInfo();
        // The rooted field is added only when system info exists and hasRootIndicator() reports it.
        if (sysInfo != null && sysInfo.hasRootIndicator()) {
            appendParam(statsInfo, "rooted", sysInfo.rootIndicators());
        }

        // debug log of the collected stats info
        String statsInfoData = statsInfo.toString();
        // The full stats string is logged only when Logger.isDebugOn() is true.
        if (Logger.isDebugOn()) {
            Logger.logInfoLine("StatsInfo: " + statsInfoData);
        }

        return statsInfoData;
    }

    /** Drops the leading 4 bytes of the given data. */
    public static byte[] stripHeader(byte[] src) {
        // src must hold at least 4 bytes; with fewer, endPos is negative and the array allocation
        // throws. A 10-byte input yields the 6 bytes from index 4 onward.
        int endPos = src.length - 4;
        byte[] data = new byte[endPos];
        System.arraycopy(src, 4, data, 0, data.length);
        return data;
    }

    @Override
    public String encodeValue(String value) {
        return MessageBuilder.encodeValue(value, serverName);
    }

    @Override
    public boolean isFixed() {
        return fixed;
    }

    @Override
    public boolean isMutable() {
        return mutable;
    }

    @Override
    public String toString() {
        // Only the n username and the i field are shown.
        String username = FieldTags.n.k(this);
        Integer idleCheckFlag = FieldTags.i.j(this);
        // The username is processed by MessageBuilder.nullToEmpty and MainThread.maskUsername before it is printed.
        return "LoginMessage[username=" + MainThread.maskUsername(MessageBuilder.nullToEmpty(username)) +
                ", competingState=" + idleCheckFlag + "]";
    }

}
