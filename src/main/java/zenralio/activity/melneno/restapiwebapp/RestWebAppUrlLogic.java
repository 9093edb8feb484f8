package zenralio.activity.melneno.restapiwebapp;

import android.app.Activity;
import android.net.Uri;

import java.util.Locale;
import java.util.TimeZone;

import zenralio.activity.melneno.WebDrivenHost;
import zenralio.activity.melneno.WebDrivenView;
import zenralio.shared.web.WebAppParams;

import ssoserver.RestWebAppSsoParamsMgr;
import ssoserver.RestWebAppSsoParamsMgr.SSOTypeForWebApps;
import ssoserver.RestWebAppSsoParamsMgr.SsoParamsHolder;

import melneno.WebDrivenEvent;

/**
 * Turns a web app's init data into the page to load: asks for SSO parameters when the app needs
 * them, composes the URL (base URL of the web-app host, relative path, SSO token and user, locale,
 * time zone, app-specific parameters) and hands the result to the host as a {@link WebDrivenEvent}.
 *
 * <p>The URL is composed through one chain of hooks that apps override under different names:
 * createUrlBuilder -> composeUrl -> composeURL -> buildUrl (the default composition).
 */
public class RestWebAppUrlLogic {

    /** Thrown when the URL can't be composed from the init data. */
    public static class URLComposeException extends Exception {
        public URLComposeException(String message) {
            super(message);
        }
    }

    public static final int ERROR_NO_INIT_DATA = 300;
    public static final int ERROR_SSO = 401;

    /** How the contract's id goes into the URL: as a query parameter, or in place of the "{conid}" of the path. */
    public enum UrlParamInjectMethod {
        APPEND,
        REPLACE
    }

    public final WebDrivenHost host;
    /** The init data the URL is composed from (after links were resolved). */
    public WebAppParams webAppParams;
    /** The init data as last used for a load. */
    public WebAppParams initData;
    public final utils.PrefixedLogger logger;

    private volatile boolean m_started;
    private RestWebAppSsoParamsMgr.ISsoParametersListener m_ssoListener;

    public RestWebAppUrlLogic(WebDrivenHost host) {
        this(null, host);
    }

    public RestWebAppUrlLogic(WebAppParams webAppParams, WebDrivenHost host) {
        this.host = host;
        this.webAppParams = webAppParams;
        this.initData = webAppParams;
        this.logger = new utils.PrefixedLogger(logTag());
    }

    // ---------------------------------------------------------------- hooks

    public String logTag() {
        return getClass().getSimpleName();
    }

    public boolean allowsAnonymousAccess() {
        return false;
    }

    public boolean usesSso() {
        return isAuthRequired() && (webAppParams == null || !webAppParams.isSkipSsoAuthentication());
    }

    /** Whether the page is opened signed in (with the SSO parameters); false for public pages. */
    public boolean isAuthRequired() {
        return true;
    }

    public UrlParamInjectMethod getUrlParamInjectMethod() {
        return UrlParamInjectMethod.APPEND;
    }

    /** The id the page's loads are logged under, or null. */
    public Integer getLoggingId() {
        return null;
    }

    public boolean allowsCaching() {
        return false;
    }

    public boolean usesRestApi() {
        return true;
    }

    public SSOTypeForWebApps ssoType() {
        WebAppParams p = webAppParams;
        return p != null && p.getSsoType() != null ? p.getSsoType() : SSOTypeForWebApps.REUTERS2;
    }

    public boolean addsBuildInfo() {
        return false;
    }

    public boolean addsTheme() {
        return false;
    }

    /** Whether the parameters are posted rather than put in the page URL; pages load with GET. */
    public boolean usePost() {
        return false;
    }

    /** The account the app works with now, or null. */
    public account.Account getAccount() {
        return control.AppConfig.instance().currentAccount();
    }

    public account.Account account() {
        return getAccount();
    }

    /** Whether the page is for one account: the account's id goes into the URL ("acctId"). */
    public boolean isAccountDependent() {
        return false;
    }

    /** The contract the page is for, or null; it goes into the URL ("conid"). */
    public Integer conid() {
        WebAppParams params = initData != null ? initData : webAppParams;
        return params != null ? params.getConid() : null;
    }

    public Integer getConId() {
        return conid();
    }

    /** Whether the app adds parameters of its own to the URL (fillUrlParams / its composeUrl). */
    public boolean hasExtraParams() {
        return false;
    }

    /** Whether the page is loaded once only: later refreshes keep the page loaded. */
    public boolean isSingleShot() {
        return false;
    }

    /** Whether the page stays loaded while its screen is away (the app does not reload it). */
    public boolean isPersistent() {
        return false;
    }

    /** A copy of the URL fit for the log: the SSO token is hidden. */
    public String obfuscateUrl(String url) {
        return url == null ? null : url.replaceAll("(sso_token=)[^&#]*", "$1***");
    }

    public boolean addsAccountId() {
        return false;
    }

    public boolean addsTimeZone() {
        return true;
    }

    public boolean addsSessionId() {
        return false;
    }

    public boolean addsLocale() {
        return true;
    }

    public boolean addsDeviceInfo() {
        return false;
    }

    public boolean addsUserName() {
        return true;
    }

    public String getRuleGroupName() {
        return null;
    }

    public String getFrom() {
        return webAppParams != null ? webAppParams.getFrom() : null;
    }

    /** Who opens the page (the URL's "from"); by default the init data's. */
    public String referrer() {
        return getFrom();
    }

    /** Whether the page can't be shown without a contract (no URL is composed then). */
    public boolean requiresConid() {
        return false;
    }

    /** Whether the account stays out of the URL even for an account dependent page. */
    public boolean ignoreAccount() {
        return false;
    }

    public String getUrlParam() {
        return "";
    }

    public boolean needsSession() {
        return false;
    }

    public boolean needsNavigation() {
        return false;
    }

    public boolean needsToolbar() {
        return false;
    }

    public boolean alwaysReload() {
        return false;
    }

    public boolean showsTitle() {
        return true;
    }

    public boolean showsCloseButton() {
        return true;
    }

    public boolean supportsRotation() {
        return true;
    }

    public boolean showsProgress() {
        return true;
    }

    public boolean allowsExternalLinks() {
        return true;
    }

    public boolean usesDarkTheme() {
        return false;
    }

    public boolean reloadsOnResume() {
        return false;
    }

    public boolean keepsCache() {
        return allowsCaching();
    }

    public boolean isCacheable() {
        return allowsCaching();
    }

    public boolean isLoadedOnStartup() {
        return false;
    }

    /** Whether the page may close itself; false adds "closable=0" to its URL. */
    public boolean isClosable() {
        return true;
    }

    /** Whether the page is the root of its app's navigation; true adds "root=1" to its URL. */
    public boolean isRoot() {
        return false;
    }

    /** Whether the page searches content; it then gets the languages to search in ("languages"). */
    public boolean isSearchable() {
        return false;
    }

    /** Languages the page searches in, comma-separated; the device language by default. */
    public String getLanguages() {
        return Locale.getDefault().getLanguage();
    }

    /** The base URL the web app's pages live under (absolute), never null. */
    public String rootUrl() {
        WebAppParams params = initData != null ? initData : webAppParams;
        String base = params != null ? params.getBaseUrl() : null;
        if (base == null || base.isEmpty()) {
            return String.valueOf(RestWebAppSsoParamsMgr.webAppBaseUrl());
        }
        if (!base.contains("://")) {
            String server = String.valueOf(RestWebAppSsoParamsMgr.webAppBaseUrl());
            return trimEnd(server) + (base.startsWith("/") ? "" : "/") + base;
        }
        return base;
    }

    private volatile String m_loadingUrl;

    /** The page URL last composed (being or having been loaded), or null. */
    public String loadingUrl() {
        return m_loadingUrl;
    }

    /** Last chance to adjust the init data before the URL is composed from it. */
    public WebAppParams prepareInitData(WebAppParams initData) {
        return initData;
    }

    /** The user's languages for the page ("lang"); null for the device language. */
    public String buildUserParams() {
        return null;
    }

    /** Fills app-specific placeholders or parameters into the composed URL. */
    public void fillUrlParams(StringBuilder url) {
    }

    // ---------------------------------------------------------------- life cycle

    public void start() {
        m_started = true;
        registerLensState();
        if (isAutoStart()) {
            load();
        }
    }

    /**
     * Whether start() also loads the page. A REST web-app subscription loads its logic itself
     * (refreshWebApp); a logic started by any other host loads on start.
     */
    public boolean isAutoStart() {
        return !(host instanceof RestWebAppSubscription);
    }

    /** Stops the logic for good (a new one is made for the next start). */
    public void destroy() {
        stop();
    }

    /** The outcome of preparing the page: its code (e.g. ERROR_NO_INIT_DATA) and message. */
    public void onWebAppStatus(int code, String message) {
    }

    public void stop() {
        m_started = false;
        releaseLensState();
        if (m_ssoListener != null) {
            RestWebAppSsoParamsMgr.removeListener(ssoType(), m_ssoListener);
            m_ssoListener = null;
        }
    }

    public boolean isStarted() {
        return m_started;
    }

    /** Whether the page fills the whole screen (no app toolbar of its own). */
    public boolean isFullScreen() {
        return false;
    }

    /** Whether the page drives the app's toolbar with native_header messages. */
    public boolean usesNativeHeader() {
        return false;
    }

    /** Whether the page is served over a secure connection only. */
    public boolean isSecure() {
        return false;
    }

    /** Whether the page may be zoomed. */
    public boolean allowsZoom() {
        return false;
    }

    /** Lens web apps start following the lens user state here (when started). */
    public void registerLensState() {
    }

    /** Lens web apps stop following the lens user state here (when stopped). */
    public void releaseLensState() {
    }

    public boolean isLens() {
        return false;
    }

    public boolean isStateAware() {
        return false;
    }

    /** Whether the page follows an account switch of the chooser. */
    public boolean supportsAccountSwitch() {
        return false;
    }

    /** Whether the page is a screen of its own (not a section of another screen). */
    public boolean isStandalone() {
        return false;
    }

    /** Whether the page's screen offers the account chooser. */
    public boolean showsAccountSelector() {
        return true;
    }

    /** Whether the account goes into the URL ({@link #accountQueryParams}). */
    public boolean requiresAccount() {
        return isAccountDependent();
    }

    /** The account's query parameters: its id ("acctId"). */
    public String accountQueryParams(account.Account account) {
        return "acctId=" + Uri.encode(account.getId());
    }

    /** The page's own query parameters for the account; none by default. */
    public String extraQueryParams(account.Account account) {
        return "";
    }

    /** Whether an account switch loads the page again. */
    public boolean reloadsOnAccountChange() {
        return supportsAccountSwitch();
    }

    /** The account as the page names it. */
    public String accountName(account.Account account) {
        return account != null ? account.getId() : null;
    }

    public String accountDisplayName(account.Account account) {
        return accountName(account);
    }

    /** Loads the page again; with force also a single-shot page that was loaded already. */
    public void reload(boolean force) {
        if (m_started && (force || !(isSingleShot() && m_loadingUrl != null))) {
            load();
        }
    }

    /** Prepares the page again (new SSO parameters, same init data). */
    public void refresh() {
        if (m_started && !(isSingleShot() && m_loadingUrl != null)) {
            load();
        }
    }

    /** Whether the URL the page wants to open is handled here (not loaded in the WebView). */
    public boolean handleUrl(String url, WebDrivenView view) {
        return false;
    }

    /**
     * Composes the page from the init data: directly when SSO is skipped or not used, else once
     * the SSO parameters arrive. The outcome goes to the host.
     */
    public void load() {
        if (webAppParams != null) {
            initData = prepareInitData(webAppParams);
        }
        if (initData == null) {
            deliver(WebDrivenEvent.error(ERROR_NO_INIT_DATA, "no init data"));
            return;
        }
        if (!usesSso()) {
            deliver(createInitEvent(null));
            return;
        }
        if (m_ssoListener != null) {
            RestWebAppSsoParamsMgr.removeListener(ssoType(), m_ssoListener);
        }
        m_ssoListener = new RestWebAppSsoParamsMgr.ISsoParametersListener() {
            @Override
            public void onSsoParameters(SsoParamsHolder ssoParams) {
                if (m_ssoListener != this) {
                    return;
                }
                m_ssoListener = null;
                deliver(createInitEvent(ssoParams));
            }

            @Override
            public void onSsoError(String message, ErrorCode code) {
                if (m_ssoListener != this) {
                    return;
                }
                m_ssoListener = null;
                if (allowsAnonymousAccess()) {
                    deliver(createInitEvent(null));
                } else {
                    deliver(WebDrivenEvent.error(ERROR_SSO, message));
                }
            }
        };
        RestWebAppSsoParamsMgr.requestParams(host.activity(), ssoType(), m_ssoListener);
    }

    public WebDrivenEvent createInitEvent(SsoParamsHolder holder) {
        try {
            String url = createUrlBuilder(holder != null ? holder : new SsoParamsHolder(ssoType(), null, null, null)).toString();
            m_loadingUrl = url;
            return WebDrivenEvent.load(url);
        } catch (URLComposeException e) {
            logger.err(".createInitEvent: " + e.getMessage());
            return WebDrivenEvent.error(ERROR_NO_INIT_DATA, e.getMessage());
        }
    }

    public WebDrivenEvent createInitEvent(boolean oldMobStyle) {
        return createInitEvent((SsoParamsHolder) null);
    }

    public WebDrivenEvent buildStartEvent(boolean oldMobStyle) {
        return createInitEvent(oldMobStyle);
    }

    private void deliver(final WebDrivenEvent event) {
        if (!m_started) {
            return;
        }
        if (!event.succeeded()) {
            onWebAppStatus(event.code, event.message);
        }
        Integer loggingId = getLoggingId();
        if (loggingId != null) {
            logger.log(".deliver page of " + loggingId);
        }
        Activity activity = host.activity();
        if (activity != null) {
            activity.runOnUiThread(() -> host.handleWebAppMessage(event));
        } else {
            host.handleWebAppMessage(event);
        }
    }

    // ---------------------------------------------------------------- URL composition

    public StringBuilder createUrlBuilder(SsoParamsHolder holder) throws URLComposeException {
        return composeUrl(holder);
    }

    public StringBuilder composeUrl(SsoParamsHolder holder) throws URLComposeException {
        return composeURL(holder);
    }

    public StringBuilder composeURL(SsoParamsHolder holder) throws URLComposeException {
        return buildUrl(holder);
    }

    /**
     * Base URL (made absolute against the web-app host when it is relative) plus the relative
     * path, then the query parameters.
     */
    public StringBuilder buildUrl(SsoParamsHolder holder) throws URLComposeException {
        WebAppParams params = initData != null ? initData : webAppParams;
        String base = params != null ? params.getBaseUrl() : null;
        if (base == null || base.isEmpty()) {
            throw new URLComposeException("Base URL is empty");
        }
        StringBuilder url = new StringBuilder();
        if (!base.contains("://")) {
            String server = holder != null && holder.getServerUrl() != null ? holder.getServerUrl() : RestWebAppSsoParamsMgr.webAppBaseUrl();
            url.append(trimEnd(server)).append(base.startsWith("/") ? "" : "/");
        }
        url.append(base);
        String rel = params.getRelUrl();
        if (rel != null && !rel.isEmpty()) {
            if (url.charAt(url.length() - 1) != '/' && !rel.startsWith("/")) {
                url.append('/');
            }
            url.append(rel);
        }
        if (holder != null && holder.getToken() != null && usesSso()) {
            appendParam(url, "sso_token", holder.getToken());
            if (addsUserName() && holder.getUserName() != null) {
                appendParam(url, "user", holder.getUserName());
            }
        }
        if (addsLocale()) {
            String userParams = buildUserParams();
            appendParam(url, "lang", userParams != null ? userParams : Locale.getDefault().getLanguage());
        }
        if (addsTimeZone()) {
            appendParam(url, "tz", TimeZone.getDefault().getID());
        }
        if (requiresAccount() && !ignoreAccount()) {
            account.Account account = account();
            if (account != null && account.getId() != null) {
                appendQuery(url, accountQueryParams(account));
                appendQuery(url, extraQueryParams(account));
            }
        }
        Integer conid = getConId();
        if (conid == null && requiresConid()) {
            throw new URLComposeException("No contract for the page");
        }
        int conidPlaceholder = url.indexOf("{conid}");
        if (conid != null && conidPlaceholder >= 0 && getUrlParamInjectMethod() == UrlParamInjectMethod.REPLACE) {
            url.replace(conidPlaceholder, conidPlaceholder + "{conid}".length(), String.valueOf(conid));
        } else if (conid != null) {
            appendParam(url, "conid", String.valueOf(conid));
        }
        if (!isClosable()) {
            appendParam(url, "closable", "0");
        }
        if (isRoot()) {
            appendParam(url, "root", "1");
        }
        if (isSearchable()) {
            appendParam(url, "languages", getLanguages());
        }
        String from = referrer();
        if (from != null && !from.isEmpty()) {
            appendParam(url, "from", from);
        }
        java.util.Map<?, ?> query = params.getUriQuery();
        if (query != null) {
            for (java.util.Map.Entry<?, ?> e : query.entrySet()) {
                if (e.getKey() != null && e.getValue() != null) {
                    appendParam(url, String.valueOf(e.getKey()), String.valueOf(e.getValue()));
                }
            }
        }
        fillUrlParams(url);
        return url;
    }

    /** Appends query parameters already joined ("a=1&b=2"); an empty string adds nothing. */
    private static void appendQuery(StringBuilder url, String query) {
        if (query != null && !query.isEmpty()) {
            url.append(url.indexOf("?") < 0 ? '?' : '&').append(query);
        }
    }

    public static void appendParam(StringBuilder url, String name, String value) {
        url.append(url.indexOf("?") < 0 ? '?' : '&').append(Uri.encode(name)).append('=').append(Uri.encode(value));
    }

    private static String trimEnd(String s) {
        return s.endsWith("/") ? s.substring(0, s.length() - 1) : s;
    }
}
