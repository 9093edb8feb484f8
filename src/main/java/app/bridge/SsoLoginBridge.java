/*
 * Implements the AppSession contract by passing most calls to the app's singletons for settings,
 * session state, access rights, UI helpers, events and networking. The constructor creates three
 * telemetry managers, and the getters hand them out later. The result handler starts as a no-op
 * and stays so until setResultHandler replaces it. findAccount and getAccountLabel form a pair:
 * the first encrypts a UTF-8 string with the context's token cipher and Base64-encodes it, and the
 * second reverses those steps. applyServer and addLogListener are the callback-driven paths: one
 * waits on a remote parameter request, the other launches a screen behind an auth check.
 */
package app.bridge;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import access.AccessRightsChecker;

import app.android.ActivityTracker;
import app.buildconfig.BuildFlags;

import zenralio.activity.completelogin.CompleteLoginCQEMessagesActivity;
import zenralio.app.TwsApp;
import zenralio.fyi.FYIConfigurationFactory;
import zenralio.impact.userapplstatus.UserApplicationStateManager;
import zenralio.shared.activity.base.RoRwSwitchLogic2;
import zenralio.shared.app.Analytics;
import zenralio.shared.app.AppContext;
import zenralio.shared.app.AppFeatures;
import zenralio.shared.app.SessionState;
import zenralio.shared.control.LoginTelemetryManagerImpl;
import zenralio.shared.control.OauthDhTelemetryManager;
import zenralio.shared.control.SsoLoginTelemetryManager;
import zenralio.shared.persistent.PersistentSettings;
import zenralio.shared.persistent.UserPersistentStorage;
import zenralio.shared.util.BaseUIUtil;
import zenralio.shared.web.ImpactRemoteAPI;

import fyiconfig.FyiConfig;

import com.connection.auth2.EncodedToken;
import com.connection.auth2.SecureToken;
import com.connection.auth2.XYZSessionTokenType;

import control.LoginTelemetryManager;
import control.OcaListHost;

import events.AppEvent;
import events.AppEventQueue;

import java.util.Map;

import pb.LinkTypes;

import login.LoginMode;

import loginaccess.LoginModeChecker;

import settings.SettingsSource;

import ssoserver.RestWebAppSsoParamsMgr;
import ssoserver.WebAppSsoListener;

import uar.UserAccessRight;

import utils.AppSession;
import utils.LogUtils;
import utils.NoOpListener;
import utils.ResultHandler;
import utils.StringCallback;

import logging.Logger;
import strings.StringUtils;

public class SsoLoginBridge implements AppSession {

  /**
   * The no-op default lets callers of getResultHandler get a usable handler before any handler has
   * been set.
   */
  public ResultHandler resultHandler = new NoOpListener();
  public final LoginTelemetryManager loginTelemetryManager;
  public final SsoLoginTelemetryManager ssoLoginTelemetryManager;
  public final OauthDhTelemetryManager oauthDhTelemetryManager;

  public RestWebAppSsoParamsMgr.ISsoParametersListener ssoListener;

  public SsoLoginBridge() {
    loginTelemetryManager = new LoginTelemetryManagerImpl();
    ssoLoginTelemetryManager = new SsoLoginTelemetryManager();
    oauthDhTelemetryManager = new OauthDhTelemetryManager();
    // These calls go through the BuildFlags class itself, so every new bridge applies the same
    // values again: debug off, test on.
    BuildFlags.setDebugEnabled(false);
    BuildFlags.setTestEnabled(true);
  }

  public static void openCqeLoginMessages(final String restResponse, final Context activity) {
    CompleteLoginCQEMessagesActivity.startActivity(activity, restResponse);
  }

  @Override
  public boolean isReady() {
    // Readiness depends on this one access right and on nothing else.
    return AccessRightsChecker.INSTANCE.hasRight(UserAccessRight.TAX_BASIS_DECLARATION);
  }

  @Override
  public String getUserName() {
    return AppContext.instance().getUserName();
  }

  /**
   * restResponse is passed on to the login messages screen, which shows it. Without a
   * current activity the application context is used instead.
   */
  @Override
  public void addLogListener(final String restResponse, final Logger logger) {
    // The tracked activity is preferred; the application context is tried only when no activity is
    // current.
    Context activity = ActivityTracker.getCurrentActivity();
    if (activity == null) {
      activity = TwsApp.getInstance().getApplicationContext();
    }
    if (activity != null) {
      // The callback receives an untyped value and casts it to Context before opening the messages
      // screen with the stored restResponse.
      RoRwSwitchLogic2.startWithAuthCheck(activity, null, any -> openCqeLoginMessages(restResponse, (Context) any));
    } else {
      // Reached only when neither an activity nor the application context is available.
      logger.err(".openCQELoginMessages no context found. Login messages will not be opened");
    }
  }

  @Override
  public void postTask(final Runnable task) {
    BaseUIUtil.runWhenReady(task);
  }

  @Override
  public LoginTelemetryManager getConfig() {
    return loginTelemetryManager;
  }

  @Override
  public boolean isGlobal() {
    return PersistentSettings.INSTANCE.isGlobal();
  }

  @Override
  public boolean canAccess(LoginMode accountType) {
    return LoginModeChecker.isAllowed(accountType);
  }

  @Override
  public ResultHandler getResultHandler() {
    return resultHandler;
  }

  @Override
  public boolean isOnline() {
    return SessionState.INSTANCE.isOnline();
  }

  @Override
  public boolean isPartner() {
    return SessionState.INSTANCE.isPartner();
  }

  @Override
  public boolean isAuthenticated() {
    return PersistentSettings.INSTANCE.isAuthenticated();
  }

  @Override
  public String translate(final String text) {
    return BaseUIUtil.translateText(text);
  }

  // Encrypts the value in memory and returns it Base64-encoded
  @Override
  public EncodedToken findAccount(final String accountId) {
    // A null or empty accountId leaves the bytes null, so the method returns null without touching
    // the cipher.
    byte[] accountName = null;
    try {
      if (StringUtils.isNotEmpty(accountId)) {
        accountName = accountId.getBytes("UTF-8");
      }
    } catch (final Exception exception) {
      // An encoding failure is logged and also leads to the null return below.
      LogUtils.logError(exception);
    }
    if (accountName == null) {
      return null;
    }
    // The plaintext is encrypted with the in-memory token type; getAccountLabel relies on the same
    // cipher to decrypt it.
    final SecureToken encaccountId = AppContext.instance().getTokenCipher().encrypt(accountName, XYZSessionTokenType.K_IN_MEMORY);
    // Android's Base64.DEFAULT wraps lines and appends a newline; getAccountLabel decodes with the
    // same flag, so the round trip still holds.
    final String sessionId = Base64.encodeToString(encaccountId.getData(), Base64.DEFAULT);
    final String deviceId = encaccountId.getTag();

    // The cipher tag goes in the first slot and the encoded data in the second; getAccountLabel
    // reads them back through getTag and getEncodedData.
    return new EncodedToken(deviceId, sessionId);
  }

  @Override
  public void reset() {
    Analytics.logEvent(Analytics.Event.AB_FEATURES);
  }

  @Override
  public void setResultHandler(final ResultHandler handler) {
    resultHandler = handler;
  }

  @Override
  public boolean isImpact() {
    return PersistentSettings.INSTANCE.isImpact();
  }

  @Override
  public void applyServer(final WebAppSsoListener ssoByWebAppsListener, final boolean immediate) {
    // The adapter is kept in ssoListener, and each call replaces the previous one.
    ssoListener = new RestWebAppSsoParamsMgr.ISsoParametersListener() {
      @Override
      public void onError(final String error, final RestWebAppSsoParamsMgr.ISsoParametersListener.ErrorCode code) {
        // Only the message reaches the caller; the error code stops here.
        ssoByWebAppsListener.onError(error);
      }

      @Override
      public void onParamsReceived(final RestWebAppSsoParamsMgr.SsoParams ssoServerParams) {
        if (ssoServerParams.isValid()) {
          ssoByWebAppsListener.onSuccess(ssoServerParams.getServerUrl(), ssoServerParams.getToken());
        } else {
          // Invalid parameters are routed through onError, so the caller sees only the message,
          // and the MISCONFIGURATION code is dropped like any other.
          onError("Token in invalid", RestWebAppSsoParamsMgr.ISsoParametersListener.ErrorCode.MISCONFIGURATION);
        }
      }
    };
    // The request uses the application context rather than an activity, and immediate is passed
    // through unchanged.
    RestWebAppSsoParamsMgr.requestParams(TwsApp.getInstance().getApplicationContext(), RestWebAppSsoParamsMgr.SSOTypeForWebApps.REUTERS2, ssoListener, immediate);
  }

  @Override
  public String getRegionCode() {
    return PersistentSettings.INSTANCE.getRegionCode();
  }

  @Override
  public boolean isUpdating() {
    return AppContext.isUpdating();
  }

  @Override
  public CharSequence formatText(final String text) {
    return BaseUIUtil.wrapTextForDirection(text);
  }

  @Override
  public String getDisplayText(final String text) {
    return BaseUIUtil.buildCombinedAccountInfo(text);
  }

  @Override
  public void bindListener(final AppEvent event) {
    // The event is queued before the broadcast goes out, so a receiver woken by ACTION can already
    // find it in the queue.
    AppEventQueue.getInstance().add(event);
    LocalBroadcastManager.getInstance(TwsApp.getInstance().getApplicationContext()).sendBroadcast(new Intent(AppEventQueue.ACTION));
  }

  @Override
  public void showMessage(final LinkTypes action, final String text) {
    // The text is stored under String.valueOf(action), so a null action is stored under the key
    // "null".
    PersistentSettings.INSTANCE.saveLinkText(String.valueOf(action), text);
  }

  @Override
  public boolean isOpen() {
    return PersistentSettings.INSTANCE.isOpen();
  }

  @Override
  public void submitRequest(final String action, final String url, final String contentType, final Map headers, final Map params, final StringCallback requestListener) {
    // The headers and params maps are passed on as given, with the application context.
    ImpactRemoteAPI.requestApi(TwsApp.getInstance().getApplicationContext(), action, url, contentType, headers, params, requestListener);
  }

  // Decrypts a token created by findAccount
  @Override
  public String getAccountLabel(final com.connection.auth2.Account accountId) {
    // A null account gives null before any decoding.
    if (accountId == null) {
      return null;
    }
    String accountNamel = null;
    final byte[] sessionId = Base64.decode(accountId.getEncodedData(), Base64.DEFAULT);
    final SecureToken encaccountId = new SecureToken(sessionId, accountId.getTag());
    // A null decrypt result skips the conversion, and the method then returns null.
    final SecureToken accountToken = AppContext.instance().getTokenCipher().decrypt(encaccountId);
    if (accountToken != null) {
      final byte[] accountName = accountToken.getData();
      try {
        accountNamel = new String(accountName, 0, accountName.length, "UTF-8");
      } catch (final Exception exception) {
        // A decoding failure is logged, and accountNamel stays null.
        LogUtils.logError(exception);
      }
    }
    return accountNamel;
  }

  @Override
  public SettingsSource getProfile() {
    return UserPersistentStorage.getSettingsSource();
  }

  @Override
  public boolean isWhiteLabel() {
    return PersistentSettings.INSTANCE.isWhiteLabel();
  }

  @Override
  public void setSessionId(String sessionId) {
    PersistentSettings.INSTANCE.setSessionId(sessionId);
  }

  @Override
  public boolean isLoggedIn() {
    return PersistentSettings.INSTANCE.isLoggedIn();
  }

  @Override
  public boolean isLocked() {
    // A lock needs both the feature switch and the stored setting; either one false unlocks.
    return AppFeatures.isLockEnabled() && PersistentSettings.INSTANCE.isLocked();
  }

  @Override
  public boolean isLoading() {
    return true;
  }

  @Override
  public OcaListHost getMenu() {
    // getMenu and getNavigator both return an OcaListHost, but they are different managers: the
    // SSO one here and the OAuth one below.
    return ssoLoginTelemetryManager;
  }

  @Override
  public FyiConfig getSummary() {
    return FYIConfigurationFactory.INSTANCE;
  }

  @Override
  public OcaListHost getNavigator() {
    return oauthDhTelemetryManager;
  }

  @Override
  public void refresh() {
    UserApplicationStateManager.getInstance().refresh();
  }
}
