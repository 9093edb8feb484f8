/*
 * Holds the logic shared by login screens. The constructor wires the username, password,
 * login-button and reset-password views of a LoginHost and decides whether the paper/live mode
 * chooser applies, while subclasses supply onLoginClick. A login goes from validateUserCredentials
 * to submitCredentials, which reads the fields and hands a LoginRequestCallback to AppContext.
 * Static helpers run auto-login from a launch Intent, build token-based LoginMode requests, and
 * load and save per-user Account tokens in PersistentSettings as one delimited string. Nested
 * classes filter username input and show a one-time alert for a non-system keyboard.
 */
package zenralio.shared.activity.login;

import account.Account;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ServiceInfo;
import android.content.res.ColorStateList;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.LoginFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;

import zenralio.shared.app.AppInstance;
import zenralio.shared.app.AppStartupParamsMgr;
import zenralio.shared.app.AppContext;
import zenralio.shared.persistent.PersistentStore;
import zenralio.shared.persistent.PersistentSettings;
import zenralio.shared.persistent.LoginPolicy;
import zenralio.shared.ui.tooltip.Tooltip;
import zenralio.shared.ui.tooltip.TooltipType;
import zenralio.shared.ui.tooltip.TooltipManager;
import zenralio.shared.ui.component.UrlOpener;
import zenralio.shared.util.BaseUIUtil;
import zenralio.shared.util.FaqLinkUtils;
import zenralio.shared.util.LinksUtils;

import com.connection.auth2.AuthConnection;
import com.connection.auth2.LoadedTokenDataList;
import com.connection.auth2.SessionToken;
import com.connection.auth2.TokenByteData;
import com.connection.auth2.TokenEncoder;
import com.connection.auth2.XYZSessionTokenType;
import com.connection.fix.FixUtils;

import common.HexCodec;
import strings.StringUtils;

import control.AppConfig;
import control.FeatureFlags;

import dialogs.BaseDialog;

import html.HtmlUtils;

import app.resources.ids.AttrIds;
import app.resources.ids.StringIds;
import app.resources.ids.ViewIds;

import intents.AutoLoginIntents;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import links.LinkDialogFactory;

import login.LoginMode;
import login.LoginSession2;

import fa.MainThread;

import app.resources.AndroidResources;

import app.android.ServiceLocator;

import session.LoginRequestCallback;
import session.LoginToken;
import auth.session.StoredTokenAccessController;

import utils.CryptoUtils;
import utils.Logger;
import utils.MessageBuilder;

public abstract class BaseLoginActLogic {
    /**
     * Supplies the views, the activity and tooltip display; every view field below is resolved
     * through it in the constructor.
     */
    public final LoginHost host;

    public final View bannerView;
    public final int loginTextId;
    public final int tintColorAttr;

    public EditText usernameField;
    public EditText passwordField;
    public final Button loginButton;
    public final View resetPasswordView;

    /**
     * Set in the constructor from resolveModeChooser; together with modeChooserEnabled it decides
     * the answers of the paper-trading queries below.
     */
    public boolean paperTradingAllowed;
    public boolean modeChooserEnabled;

    /**
     * Shared by all instances. tryAutoLogin takes the REST-auth branch only when at least 200 ms
     * have passed since this value, and the demo branch resets it to 0.
     */
    public static long lastAutoLogin;

    /**
     * Read once from the launching intent's relogin extra; it is false when there is no activity
     * or no intent.
     */
    public final boolean autoApprovalRelogin;

    public Bundle savedState;

    /**
     * Runs tryAutoLogin synchronously and passes its boolean result to the callback.
     */
    public static void autoLoginAndNotify(Consumer callback, Bundle payload, boolean flag, Intent intent) {
        callback.accept(tryAutoLogin(payload, flag, intent));
    }

    /**
     * When an AppInstance exists, the attempt is deferred until it reports ready; otherwise it
     * runs at once on the calling thread. In both cases the callback receives tryAutoLogin's
     * result.
     */
    public static void autoLogin(Bundle savedState, boolean isFirstLaunch, Intent intent, Consumer callback) {
        final AppInstance app = AppInstance.getCurrent();
        if (app != null)
            app.onReady(() -> autoLoginAndNotify(callback, savedState, isFirstLaunch, intent));
        else
            callback.accept(tryAutoLogin(savedState, isFirstLaunch, intent));
    }

    public static boolean tryAutoLogin(Bundle savedState, boolean isFirstLaunch, Intent intent) {
        // An attempt is made only on a first launch with no restored state and when startup
        // parameters have not already been handled. The method returns this flag, except that the
        // REST-auth branch returns false when its preconditions fail.
        final boolean valid = isFirstLaunch && savedState == null && !AppStartupParamsMgr.isHandled();

        if (valid) {
            final StoredTokenAccessController tokenAccess = AppContext.getInstance().getStoredTokenAccess();
            final Bundle data = intent != null ? intent.getExtras() : null;

            // Every value is read from the intent extras; when the intent or its extras are
            // missing, the flag is false and the other values are null.
            final boolean paidAutoLogin = data != null && StringUtils.isEqual(data.getBoolean("zenralio.paid.auto.login"), Boolean.TRUE);
            final String username = data != null ? data.getString("zenralio.paid.auto.login.credentials") : null;
            final String tokenData = data != null ? data.getString("zenralio.paid.auto.login.token") : null;
            final Long tokenTypeVal = data != null ? data.getLong("zenralio.paid.auto.login.token.type.flag") : null;
            final XYZSessionTokenType tokenType = tokenTypeVal != null ? XYZSessionTokenType.byXyzMaskId(tokenTypeVal) : null;

            LoginMode mode = null;

            final String msg;

            // First case: a complete paid auto-login payload (username, token and a known token
            // type) builds a token login request directly, with the autologin argument taken from
            // the persisted trading-allowed setting.
            if (paidAutoLogin && StringUtils.isNotEmpty(username) && StringUtils.isNotEmpty(tokenData) && tokenType != null) {
                mode = createLoginRequest(username, tokenData, tokenType, PersistentSettings.INSTANCE.isTradingAllowed());
                msg = String.format("Auto-login after free trial registration -> RW access for %s", MainThread.maskUsername(MessageBuilder.sanitize(username)));
                Logger.logFlagged(msg, true);
                ServiceLocator.onLoginResult(mode);
            } else if (paidAutoLogin && tokenAccess.hasValidToken()) {
                final String lastUsername = PersistentSettings.INSTANCE.getLastUsername();
                mode = new LoginMode(
                        lastUsername,
                        "",
                        new LoadedTokenDataList(AppContext.getInstance().getLoadedTokens()),
                        !PersistentSettings.INSTANCE.isLiveMode());
                msg = String.format("Restoring RW access for %s", MainThread.maskUsername(lastUsername));
                Logger.logFlagged(msg, true);
                ServiceLocator.onLoginResult(mode);
            } else if (!AutoLoginIntents.isAutoLoginIntent(intent) && System.currentTimeMillis() - lastAutoLogin >= 200) {
                if (!StringUtils.isEqual(tokenType, XYZSessionTokenType.ZENITH_KEY))
                    return false;
                LoginToken authCode = null;
                if (data.containsKey("zenralio.paid.auto.login.dh.auth_code"))
                    authCode = (LoginToken) data.getSerializable("zenralio.paid.auto.login.dh.auth_code");
                if (authCode == null || !authCode.isValid())
                    return false;
                ServiceLocator.getTradingNavigator().getSession().startRestAuth(authCode);
                Logger.logFlagged("BaseLoginActLogic-> Zenith REST auth started", true);
            } else {
                Logger.logFlagged(String.format("DEMO auto login %s", MainThread.maskUsername(PersistentSettings.INSTANCE.getLastUsername())), true);
                ServiceLocator.getTradingNavigator().getSession().startSession(LoginMode.DEMO);
                lastAutoLogin = 0;
            }
        }

        return valid;
    }

    public static LoginMode createLoginRequest(String username, String password, XYZSessionTokenType tokenType, boolean autologin) {
        return buildLoginRequest(username, password, tokenType, autologin, null);
    }

    /**
     * Both inputs are sanitized first. The password goes into a 16-wide HexCodec, whose byte array
     * and encoded form together make up the SessionToken. The resulting LoginMode therefore
     * carries the single-token list and an empty password string.
     */
    public static LoginMode buildLoginRequest(String username, String password, XYZSessionTokenType tokenType, boolean autologin, String appName) {
        String usr = MessageBuilder.sanitize(username);
        String pwd = MessageBuilder.sanitize(password);
        HexCodec hexCodec = new HexCodec(pwd, 16);
        SessionToken token = new SessionToken(usr,
                new TokenByteData(hexCodec.toByteArray(), TokenByteData.ENCRYPTION.PC_READY),
                tokenType, 0L, 16L, TokenEncoder.encode(hexCodec), appName
        );
        LoadedTokenDataList tokens = new LoadedTokenDataList(token);

        return new LoginMode(usr, "", tokens, autologin);
    }

    public static void setLastAutoLogin(long value) {
        lastAutoLogin = value;
    }

    public static void logNetworkInfo(Context context) {
        NetworkInfo networkInfo = StringUtils.getNetworkInfo(context);
        Logger.logFlagged(String.format("NetworkInfo %s", networkInfo != null ? "=" + networkInfo.toString() : " is NOT available"), true);
    }

    public BaseLoginActLogic(LoginHost host, final int loginTextId, final int tintColorAttr) {
        this.host = host;
        bannerView = host.findViewById(ViewIds.bannerView);
        usernameField = (EditText) host.findViewById(ViewIds.usernameField);

        passwordField = (EditText) host.findViewById(ViewIds.passwordField);

        loginButton = (Button) host.findViewById(ViewIds.loginButton);
        this.loginTextId = loginTextId;
        this.tintColorAttr = tintColorAttr;
        // Click handling is delegated to the subclass's onLoginClick.
        loginButton.setOnClickListener(this::onLoginClick);

        final boolean isFullAccessLogin = host.isFullAccessLogin();
        final boolean isProduction = FeatureFlags.isLiveBuild();
        resetPasswordView = host.findViewById(ViewIds.resetPasswordView);
        // Full-access logins never offer a password reset. The view is removed from the layout on
        // live builds and only hidden, keeping its space, on other builds.
        if (isFullAccessLogin) {
            resetPasswordView.setVisibility(isProduction ? View.GONE : View.INVISIBLE);
        } else {
            // Other logins show the reset link only when a URL is stored. The URL string is
            // captured in the click listener when the screen is built.
            final String resetPasswordUrl = PersistentStore.getInstance().getMiscUrlsRaw();
            if (StringUtils.isNotEmpty(resetPasswordUrl)) {
                resetPasswordView.setVisibility(View.VISIBLE);
                resetPasswordView.setOnClickListener(v -> openResetPassword(resetPasswordUrl, v));
            } else {
                resetPasswordView.setVisibility(isProduction ? View.GONE : View.INVISIBLE);
                Logger.debug("Reset password url is not available at Login screen.");
            }
        }
        // resolveModeChooser returns true for logins that are not full-access, unless a customised
        // startup mode turns the chooser off.
        paperTradingAllowed = resolveModeChooser(isFullAccessLogin);

        final Activity activity = host.getFragmentActivity();
        final boolean autoLoginRelogin =
                activity != null && activity.getIntent() != null && activity.getIntent().getBooleanExtra("zenralio.app.auto.approval.relogin", false);
        autoApprovalRelogin = autoLoginRelogin;
    }

    public static void openResetPassword(String url, View v) {
        AppContext.getInstance().openResetUrl(url, false);
    }

    /**
     * Parses the stored token string by splitting it into entries on ENTRY_SEPARATOR, then each
     * entry on FIELD_SEPARATOR into an encoded username and a serialized Account. An entry is
     * skipped if either field is empty, if the Account fails to parse or equals Account.EMPTY, or
     * if the username yields no non-empty key. An empty map, not null, is returned when nothing is
     * stored. For example, two entries where the second lacks a token field yield at most one map
     * entry.
     */
    public static Map loadUserTokensFromConfig() {
        final Map tokens = new HashMap<String, Account>();
        final String str = PersistentSettings.INSTANCE.getUserTokens();
        if (StringUtils.isEmpty(str)) {
            return tokens;
        }
        final String[] userEntries = str.split(FixUtils.ENTRY_SEPARATOR);
        for (final String entry : userEntries) {
            final String[] loginTokens = entry.split(FixUtils.FIELD_SEPARATOR);
            final String userName = loginTokens.length > 0 ? loginTokens[0] : null;
            final String authToken = loginTokens.length > 1 ? loginTokens[1] : null;
            if (StringUtils.isNotEmpty(userName) && StringUtils.isNotEmpty(authToken)) {
                Account account = null;
                try {
                    // Parsing depends on LoginSession2's session key, and any exception skips only
                    // this entry.
                    account = Account.parse(authToken, LoginSession2.getSessionKey());
                } catch (Exception e) {
                    Logger.error("LoginActLogic.readUserTokensFromConfig", e);
                    continue;
                }
                if (!StringUtils.isEqual(Account.EMPTY, account)) {
                    String userKey = null;
                    try {
                        // The username field goes through CryptoUtils.decode, then to UTF-8 bytes,
                        // then through MessageBuilder.transform to form the map key; a failure
                        // leaves the key null, so the entry is dropped.
                        byte[] decodedUserName = MessageBuilder.transform(CryptoUtils.decode(userName).getBytes("UTF-8"));
                        userKey = new String(decodedUserName);
                    } catch (Exception e) {
                        Logger.error("LoginActLogic.readUserTokensFromConfig", e);
                    }
                    if (StringUtils.isNotEmpty(userKey)) {
                        tokens.put(userKey, account);
                    }
                } else {
                    Logger.debug(String.format("LoginActLogic.readUserTokensFromConfig: ignoring empty token '%s(%s)'", account, entry));
                }
            } else {
                Logger.debug(String.format("LoginActLogic.readUserTokensFromConfig : failed to read from '%s'", entry));
            }
        }
        return tokens;
    }

    /**
     * Rebuilds the whole stored string from the map and replaces the previous value; a null or
     * empty map stores an empty string. Each key is transformed and passed through
     * CryptoUtils.decrypt before it is written, followed by the field separator, the serialized
     * Account, if present, and the entry separator.
     */
    public static void saveUserTokensToConfig(Map tokens) {
        final StringBuilder sb = new StringBuilder();
        if (!StringUtils.isNullOrEmpty(tokens)) {
            for (final String key : (Set<String>) tokens.keySet()) {
                try {
                    final byte[] encryptedKey = MessageBuilder.transform(key.getBytes());
                    sb.append(new String(CryptoUtils.decrypt(encryptedKey), "UTF-8"));
                    sb.append(FixUtils.FIELD_SEPARATOR);
                } catch (Exception e) {
                    Logger.error(e);
                }
                final Account acc = (Account) tokens.get(key);
                if (acc != null) {
                    sb.append(acc.serialize());
                }
                sb.append(FixUtils.ENTRY_SEPARATOR);
            }
        }
        PersistentSettings.INSTANCE.setUserTokens(sb.toString());
    }

    /**
     * Loads, removes and saves, but rewrites the store only when the name is present, so an empty
     * or unknown name leaves the store untouched.
     */
    public static void removeUserToken(String userName) {
        if (StringUtils.isEmpty(userName)) {
            return;
        }
        final Map<String, Account> map = loadUserTokensFromConfig();
        if (!StringUtils.isNullOrEmpty(map) && map.containsKey(userName)) {
            map.remove(userName);
            saveUserTokensToConfig(map);
        }
    }

    public boolean isModeChooserEnabled() {
        return modeChooserEnabled;
    }

    /**
     * Besides updating the field, persists the choice in the session preferences and refreshes the
     * banner and the login button.
     */
    public void setModeChooserEnabled(boolean enabled) {
        this.modeChooserEnabled = enabled;
        ServiceLocator.getTradingNavigator().getSession().getPreferences().save(enabled);
        refreshButtons();
    }

    /**
     * Recomputes the flag without persisting it: the chooser is allowed when there is no startup
     * mode or that mode enables it, and the platform preference must also be on.
     */
    public void refreshModeChooser() {
        AppStartupParamsMgr.StartupMode startupMode = AppStartupParamsMgr.getStartupMode();

        final boolean loginModeChooserAllowed = startupMode == null || startupMode.loginModeChooserEnabled();
        this.modeChooserEnabled = loginModeChooserAllowed && AppContext.getInstance().getPlatform().getPreferences().isEnabled();
    }

    public boolean isPaperTradingAvailable() {
        return paperTradingAllowed && isModeChooserEnabled();
    }

    /**
     * Same test as isPaperTradingAvailable, plus a FaqLinkUtils restriction check made with a null
     * argument.
     */
    public boolean isPaperTradingAllowedForUser() {
        return paperTradingAllowed && isModeChooserEnabled() && FaqLinkUtils.isNotRestricted(null);
    }

    /**
     * True when paper trading would be offered but the chooser is currently off.
     */
    public boolean isModeChooserDisabled() {
        return paperTradingAllowed && !isModeChooserEnabled();
    }

    public void showTooltip(final Tooltip tooltip) {
        host.showTooltip(tooltip, host.findViewById(ViewIds.tooltipAnchor));
    }

    // Warns once when the default keyboard is a third-party (non-system) input method
    public void checkDefaultInputMethod() {
        // Compares each enabled input method with the default from secure settings; only the
        // matching entry is inspected, and the loop stops there.
        final FragmentActivity context = host.getFragmentActivity();
        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        final List<InputMethodInfo> ims = imm.getEnabledInputMethodList();
        final ContentResolver cr = context.getContentResolver();
        final String inputMethodId = Settings.Secure.getString(cr, Settings.Secure.DEFAULT_INPUT_METHOD);
        for (final InputMethodInfo inputMethodInfo : ims) {
            if (inputMethodInfo.getId().equals(inputMethodId)) {
                final ServiceInfo serviceInfo = inputMethodInfo.getServiceInfo();
                // An input method counts as a system one only if its owning application has
                // FLAG_SYSTEM set; any other default keyboard triggers the alert.
                final boolean trusted = (serviceInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                if (!trusted) {
                    SoftKbAlertDialog.showOnce(context, inputMethodId);
                }
                break;
            }
        }
    }

    public abstract void onLoginClick(View view);

    public boolean shouldShowPaperLink() {
        return false;
    }

    /**
     * Empty hook for subclasses that need to react when the logic is attached; onDetached below is
     * the matching hook.
     */
    public void onAttached() {

    }

    public void onDetached() {

    }

    /**
     * The banner's visibility and the login button's label and tint both follow
     * isPaperTradingEnabled.
     */
    public void refreshButtons() {
        final boolean enabled = isPaperTradingEnabled();
        BaseUIUtil.setVisibleOrInvisible(bannerView, enabled);
        updateLoginButton(loginButton, enabled);
    }

    public static class LowercaseInputFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            for (int i = start; i < end; ++i) {
                if (Character.isUpperCase(source.charAt(i))) {
                    final char[] v = new char[end - start];
                    TextUtils.getChars(source, start, end, v, 0);
                    String result = new String(v).toLowerCase();
                    if (source instanceof Spanned) {
                        final SpannableString sp = new SpannableString(result);
                        TextUtils.copySpansFrom((Spanned) source, start, end, null, sp, 0);
                        return sp;
                    } else {
                        return result;
                    }
                }
            }
            return null; // keep original
        }
    }

    public static class UsernameInputFilter extends LoginFilter.UsernameFilterGeneric {
        @Override
        public boolean isAllowed(final char c) {
            // When email or phone login is on, each character is checked with isValidUsernameChar;
            // otherwise it is checked as a one-character string with isValidUsernameString.
            // Exactly one of the two checks decides the result.
            final boolean phoneOrEmailEnabled = LoginPolicy.isEmailLogin() || LoginPolicy.isPhoneLogin();
            return (phoneOrEmailEnabled || LoginMode.isValidUsernameString(String.valueOf(c)))
                    && (!phoneOrEmailEnabled || LoginMode.isValidUsernameChar(c));
        }
    }

    public static class SoftKbAlertDialog extends BaseDialog {
        /**
         * Static, so once any instance has started, showOnce shows nothing more for the rest of
         * the process.
         */
        public static boolean alertShown;
        public final String inputMethodId;

        public SoftKbAlertDialog(final Activity owner, final String inputMethodId) {
            // 199 is the dialog id that createDialog maps back to this class.
            super(owner, 199);
            this.inputMethodId = inputMethodId;
        }

        /**
         * args must carry the input method id stored by buildArguments; the settings button opens
         * the input-method settings screen.
         */
        public static SoftKbAlertDialog create(Activity owner, final Bundle args) {
            final String inputMethodId = args.getString(KEY_INPUT_METHOD_ID);
            final SoftKbAlertDialog dialog = new SoftKbAlertDialog(owner, inputMethodId);
            dialog.setTitle(StringIds.softKbAlertTitle);
            dialog.setMessageResId(StringIds.softKbAlertMessage);
            dialog.setPositiveButton(AndroidResources.getString(StringIds.okButton), null);
            dialog.setNegativeButton(AndroidResources.getString(StringIds.settingsButton),
                    () -> dialog.openInputMethodSettings());
            return dialog;
        }

        public static Bundle buildArguments(final String inputMethodId) {
            final Bundle args = new Bundle();
            args.putString(KEY_INPUT_METHOD_ID, inputMethodId);
            return args;
        }

        /**
         * Requests the dialog through Activity.showDialog with id 199, which createDialog turns
         * into this dialog.
         */
        public static void showOnce(Activity owner, final String inputMethodId) {
            if (!alertShown) {
                owner.showDialog(199, buildArguments(inputMethodId));
            }
        }

        private static final String KEY_INPUT_METHOD_ID = "TPartySoftKbAlertDialog.inputMethodId";

        /**
         * Does nothing if there is no owner activity or if no activity can handle the input-method
         * settings intent.
         */
        public final void openInputMethodSettings() {
            final Activity owner = getOwnerActivity();
            if (owner != null) {
                final Intent in = new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS);
                if (in.resolveActivity(owner.getPackageManager()) != null) {
                    owner.startActivity(in);
                }
            }
        }

        @Override
        public void onStart() {
            super.onStart();
            // The flag is set when the dialog starts, not when it is requested, so a request that
            // never reaches onStart does not suppress later alerts.
            alertShown = true;
        }

        @Override
        public String getDialogTag() {
            // Appending the input method id gives each keyboard its own tag.
            return super.getDialogTag() + inputMethodId;
        }
    }

    /**
     * When showPaper is true, the button gets the subclass label and a tint from tintColorAttr;
     * otherwise it gets the generic login label, with the active tint on live builds and the
     * inactive tint on other builds. The label is always set, but the tint only when tintColorAttr
     * is non-zero.
     */
    public void updateLoginButton(Button loginButton, boolean showPaper) {
        final boolean isLive = FeatureFlags.isLiveBuild();

        int label;
        ColorStateList csl = null;

        if (showPaper) {
            label = loginTextId;
            if (tintColorAttr != 0)
                csl = ResourcesCompat.getColorStateList(loginButton.getResources(), tintColorAttr, loginButton.getContext().getTheme());
        } else {
            label = StringIds.loginLabel;
            if (tintColorAttr != 0) {
                int tint = isLive ? AttrIds.tintActive : AttrIds.tintInactive;
                csl = BaseUIUtil.getColorStateListAttr(loginButton.getContext(), tint);
            }
        }

        loginButton.setText(label);

        if (tintColorAttr != 0)
            ViewCompat.setBackgroundTintList(loginButton, csl);
    }

    /**
     * Wraps the caller's callback. Empty modes are dropped without any callback, and a mode with
     * no username takes it from its session token or fails if there is none. The stored per-user
     * tokens are read only to log their count in verbose mode, and then the mode is passed on.
     */
    public void validateUserCredentials(final LoginRequestCallback loginRequestCallback) {
        submitCredentials(new LoginRequestCallback(loginRequestCallback) {
            @Override
            public void onSuccess(LoginMode mode) {
                if (LoginMode.isEmptyMode(mode))
                    return;
                if (StringUtils.isEmpty(mode.getUsername())) {
                    final SessionToken sessionToken = mode.getTokens() == null ? null : mode.getTokens().getSessionToken();
                    if (sessionToken == null) {
                        loginRequestCallback.onFailure();
                        return;
                    } else
                        mode = new LoginMode(sessionToken.getUsername(), mode.getPassword(), mode.getTokens(), mode.isRemembered()); // overwrite "empty" one
                }

                final Map tokens = loadUserTokensFromConfig();
                if (!StringUtils.isNullOrEmpty(tokens) && AuthConnection.isVerbose()) {
                    Logger.warn(String.format("LoginActLogic.validateUserCredentials: has read last 2-nd Auth tokens for %d user(s)", tokens.size()));
                }

                loginRequestCallback.onSuccess(mode);
            }
        }, false);
    }

    /**
     * When the callback already carries a username, the fields are ignored: username becomes null
     * and password becomes empty. Otherwise both trimmed fields must be non-empty. The first empty
     * one gets focus and a toast, the callback fails, and nothing is submitted.
     */
    public void submitCredentials(final LoginRequestCallback callback, boolean isEmailValidation) {
        boolean isSessionToken = !StringUtils.isNullOrEmpty(callback.getUsername());
        String username = isSessionToken ? null : usernameField.getText().toString().trim();
        String password = isSessionToken ? "" : passwordField.getText().toString().trim();
        final boolean emptyUsername = StringUtils.isEmpty(username);
        final boolean emptyPassword = StringUtils.isEmpty(password);
        if (!isSessionToken && (emptyUsername || emptyPassword)) {
            Logger.debug("Credentials are empty!");
            if (emptyUsername) {
                usernameField.requestFocus();
                Toast.makeText(host.getActivity(), StringIds.emptyUsernameMessage, Toast.LENGTH_SHORT).show();
            } else if (emptyPassword) {
                passwordField.requestFocus();
                Toast.makeText(host.getActivity(), StringIds.emptyPasswordMessage, Toast.LENGTH_SHORT).show();
            }
            callback.onFailure();
            return;
        }

        // The keyboard is hidden only when a request is actually sent.
        BaseUIUtil.hideKeyboardFromBinder(host.getActivity(), passwordField.getWindowToken());

        callback.setUsername(username);
        callback.setPassword(password);
        // The callback carries the credentials and the chooser state into AppContext.submitLogin.
        callback.setChooserEnabled(isModeChooserEnabled());

        AppContext.getInstance().submitLogin(callback);
    }

    public boolean isAutoApprovalRelogin() {
        return autoApprovalRelogin;
    }

    public Tooltip showLivePaperTooltip(final Runnable callback) {
        // May return null, in which case no dismiss action is set and the caller receives null.
        Tooltip t = TooltipManager.getInstance().createTooltip(host.getActivity(), TooltipType.LOGIN_PAPER_LIVE, Gravity.TOP | Gravity.END);
        if (t != null)
            t.setDismissAction(callback);
        return t;
    }

    public boolean shouldShowModeChooser() {
        return resolveModeChooser(host.isFullAccessLogin());
    }

    /**
     * Full-access logins never get the chooser; other logins get it unless a startup mode that
     * customises the login screen disables it.
     */
    public boolean resolveModeChooser(boolean isFullAccessLogin) {
        if (!isFullAccessLogin) {
            final AppStartupParamsMgr.StartupMode startupMode = AppStartupParamsMgr.getStartupMode();
            if (startupMode != null && startupMode.customizeLoginScreen())
                return startupMode.loginModeChooserEnabled();
            else
                return true;
        }
        return false;
    }

    public boolean isPaperTradingEnabled() {
        // True when the app is connected and the login config allows paper trading, or whenever
        // the chooser is on, whatever the connection state.
        return (AppContext.getInstance().isConnected() && AppConfig.getConfig().getLoginConfig().isPaperAllowed()) || this.modeChooserEnabled;
    }

    public boolean isInvalidEmail(CharSequence val) {
        // Checks only for non-empty text containing '@'; for example, "a@" passes.
        return StringUtils.isEmpty(val) || !val.toString().contains("@");
    }

    public Bundle getSavedState() {
        return savedState;
    }

    public void setSavedState(Bundle savedState) {
        this.savedState = savedState;
    }

    /**
     * Maps dialog ids to dialogs: 199 gives the keyboard alert, 68 a demo dialog, 100 a links
     * dialog whose retry reopens the links, and 87 the retry message with ${mobileTws}
     * substituted; any other id gives null.
     */
    public Dialog createDialog(int dialogId, Bundle args) {
        switch (dialogId) {
            case 199:
                return SoftKbAlertDialog.create(host.getFragmentActivity(), args);
            case 68:
                return BaseUIUtil.createDialogWithResId(host.getActivity(), StringIds.demoButtonTitle, null);
            case 100:
                Runnable retryAction = () -> LinksUtils.openLinks();
                return LinkDialogFactory.createLinksDialog(host.getActivity(), retryAction, dialogId);
            case 87:
                String message = HtmlUtils.resolve(HtmlUtils.retryMessage);
                message = HtmlUtils.substitute(message, "${mobileTws}");
                return BaseUIUtil.createSimpleDialog(host.getActivity(), message, null);
            default:
                return null;
        }
    }

    public void openHelp(Context ctx) {
        UrlOpener.openUrl(ctx, "lorvavia://auto_help.html");
    }

    public void sendPaperTradingEvent() {
        // Chooses the FAQ page id by build type and opens it with the paper trading label.
        final String resId = FeatureFlags.isLiveBuild() ? "impact_paper_trading" : "mobile_paper_trading";
        FaqLinkUtils.openFaqPage(resId, AndroidResources.getString(StringIds.paperTradingLabel));
    }
}
