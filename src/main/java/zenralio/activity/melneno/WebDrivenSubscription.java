package zenralio.activity.melneno;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import androidx.fragment.app.Fragment;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import zenralio.activity.base.BaseActivity;
import zenralio.activity.base.BaseActivityCallbacks;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.ui.TwsToolbar;

import melneno.WebDrivenCommand;
import melneno.WebDrivenDataProvider;
import melneno.WebDrivenEvent;
import melneno.WebDrivenMessageHandler;

/**
 * State of one hosted web app that outlives its view: the page URL, the loading state, and the
 * handling of the messages the page sends through the JavaScript bridge ({@code $app.sendJSON}).
 * The view (a WebDrivenView, normally the fragment) is attached while shown.
 *
 * <p>A page message is a JSON object with an "action" (and optional "data" and "requestId"). It
 * goes through {@link #handleRawMessage}, then the per-app hooks in this order: handleMessage,
 * handleBridgeMessage, processCommand, processAction (the built-in actions), then handleAction
 * (the web app's own actions). As an ActivityBaseHolder it also keeps work that waits for the
 * screen (open states, dialogs).
 */
public abstract class WebDrivenSubscription extends zenralio.shared.activity.base.ActivityBaseHolder implements WebDrivenHost {

    /** Name of the JavaScript interface the page talks to. */
    public static final String JS_INTERFACE_NAME = "$app";

    private static final Handler s_mainHandler = new Handler(Looper.getMainLooper());

    private WebDrivenView m_view;
    private String m_url;
    private boolean m_loading;
    private boolean m_webAppLoaded;
    /** Whether the page reported it is ready (messages to it are queued until then). */
    public final java.util.concurrent.atomic.AtomicBoolean ready = new java.util.concurrent.atomic.AtomicBoolean();
    private String m_title;
    private final List<String> m_pendingMessages = new ArrayList<>();
    private final logging.Logger m_logger = new utils.ScrollLogger(loggerName());

    public WebDrivenSubscription(BaseSubscription.SubscriptionKey key) {
        super(key);
    }

    // ---------------------------------------------------------------- hooks

    /**
     * Starts preparing the page (URL, SSO); the result arrives in {@link #handleWebAppMessage}. By
     * default the app's page ({@link #getHtmlPage}) is loaded from the web-app host and gets the
     * app's request ({@link #createRequest}) once it is ready.
     */
    public void initWebApp() {
        String url = pageUrl();
        if (url == null) {
            handleWebAppMessage(WebDrivenEvent.error(404, "No page for " + loggerName()));
            return;
        }
        handleWebAppMessage(WebDrivenEvent.load(url));
        melneno.WebDrivenRequest request = createRequest();
        if (request != null) {
            try {
                JSONObject json = request.toJson();
                addVersion(json, json);
                sendToWebApp(json.toString());
            } catch (JSONException e) {
                logger().err(".initWebApp: can't write the request", e);
            }
        }
    }

    /**
     * The URL of the app's own page on the web-app host ({@link #getHtmlPage}); null when the web
     * app has no fixed page (its page is prepared by a loader of its own).
     */
    public String pageUrl() {
        String page = getHtmlPage();
        if (page == null) {
            return null;
        }
        String host = ssoserver.RestWebAppSsoParamsMgr.webAppBaseUrl();
        if (host == null || host.isEmpty()) {
            host = zenralio.shared.util.LinksUtils.webAppBaseUrl();
        }
        return (host.endsWith("/") ? host : host + "/") + "webapp/" + page;
    }

    /** The request the page gets when it is ready; none by default. */
    public melneno.WebDrivenRequest createRequest() {
        return null;
    }

    /** The version of the messages between the app and its page. */
    public String getVersion() {
        return PROTOCOL_VERSION;
    }

    public static final String PROTOCOL_VERSION = "1";

    /** Adds version fields to a message for the page; none by default. */
    public void addVersion(JSONObject json, JSONObject source) throws JSONException {
        melneno.WebAppVersion version = createWebAppVersion();
        if (version != null) {
            version.processPayload(json);
        }
    }

    /** The version (and credentials) the app's requests to the page carry; none by default. */
    public melneno.WebAppVersion createWebAppVersion() {
        return null;
    }

    /** The version of the messages the page speaks. */
    public String webAppVersion() {
        return getVersion();
    }

    public WebDrivenCommand.Type getCommandType() {
        return commandType();
    }

    /** The app's own page on the web-app host (its page name); none by default. */
    public String getHtmlPage() {
        return getPageName();
    }

    /** The name of the app's own page on the web-app host; none by default. */
    public String getPageName() {
        return null;
    }

    /**
     * A data message of the page ("T" type, "P" payload) before it is passed on; null drops it.
     */
    public String preProcessReceivedData(JSONObject json) {
        return processMessage(json);
    }

    /** A data message of the server for the page ("T" type, "P" payload); the result goes to the page, null drops it. */
    public String processMessage(JSONObject json) {
        return preProcessCustomReceivedData(json);
    }

    /**
     * A prompt the server sends inside a data message ("title", "text"): shown to the user in a
     * dialog on the web app's screen.
     */
    public void handlePrompt(JSONObject data) {
        final Activity activity = activity();
        if (activity == null || data == null) {
            logger().log(".handlePrompt: no screen for the prompt " + data);
            return;
        }
        final String title = data.optString("title", null);
        final String text = data.optString("text", data.optString("message", ""));
        runOnUi(() -> new androidx.appcompat.app.AlertDialog.Builder(activity).setTitle(title).setMessage(text)
                .setPositiveButton(android.R.string.ok, null).show());
    }

    /** A web app's own handling of a data message ("T" type, "P" payload); null drops it. */
    public String preProcessCustomReceivedData(JSONObject json) {
        return json.toString();
    }

    // ---------------------------------------------------------------- server commands

    /** The command that asks the server for this web app's data: its command type, to its destination. */
    public WebDrivenCommand createCommand() {
        WebDrivenCommand.Type type = getCommandType();
        return type == null ? null : new WebDrivenCommand(null, getDestination(), type.type());
    }

    /** Where the web app's commands go: the name of its subscription key. */
    public String getDestination() {
        return key().getName();
    }

    /** Whether the page's data is asked for fresh (not from the cache); sections that are hidden say no. */
    public boolean useFreshData() {
        return true;
    }

    /** Whether the web app can be offered now. */
    public boolean isAvailable() {
        return true;
    }

    /** The flags the web app's subscribe command carries; none by default. */
    public List getSubscriptionFlags() {
        return new ArrayList<>();
    }

    // ---------------------------------------------------------------- page attributes

    /** Adds the app's language and platform to the attributes sent to the page. */
    public JSONObject putBaseAttribs(JSONObject attribs) throws JSONException {
        attribs.put("lang", zenralio.shared.activity.login.LanguageUtil.getLanguageCode());
        attribs.put("platform", "android");
        return attribs;
    }

    /** Adds the app's theme ("dark" or "light") to the attributes sent to the page. */
    public JSONObject putThemeAttribs(JSONObject attribs) throws JSONException {
        Activity activity = activity();
        attribs.put("theme", activity != null ? zenralio.shared.util.AppContextUtil.getTheme(activity) : "light");
        return attribs;
    }

    /** Adds whether the page has a wide (tablet or landscape) layout to the attributes sent to it. */
    public JSONObject putLayoutAttribs(JSONObject attribs) throws JSONException {
        Activity activity = activity();
        attribs.put("wide", activity != null && zenralio.shared.util.AppContextUtil.isWide(activity));
        return attribs;
    }

    // ---------------------------------------------------------------- links

    /**
     * Opens a URL: outside the app (the browser) when external, else in the web app's view.
     * Returns null (no reply to the page).
     */
    public String openUrl(String url, boolean external, JSONObject options) throws JSONException {
        if (url == null || url.isEmpty()) {
            return null;
        }
        Activity activity = activity();
        if (external && activity != null) {
            activity.startActivity(new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(url)));
            return null;
        }
        return openUrl(options != null ? options : new JSONObject(), url);
    }

    /** A server message asked to open its "url" (outside the app unless "external" is false). */
    public void handleUrlOpen(JSONObject payload) throws JSONException {
        openUrl(payload.optString("url", null), payload.optBoolean("external", true), payload);
    }

    /** The native keys (e.g. back) the page handles itself. */
    public List getSupportedNativeKeys() {
        return new ArrayList<>();
    }

    @Override
    public void onActivityAttached(Activity activity) {
        if (activity instanceof BaseActivity) {
            onActivityAttached((BaseActivity) activity);
        } else {
            super.onActivityAttached(activity);
        }
    }

    public void onActivityAttached(BaseActivity activity) {
        super.onActivityAttached((Activity) activity);
    }

    public WebDrivenCommand.Type commandType() {
        return null;
    }

    public String webAppTitle() {
        return m_title;
    }

    public WebDrivenDataProvider dataProvider() {
        return null;
    }

    public WebDrivenMessageHandler messageHandler() {
        return null;
    }

    public String loggerName() {
        return getClass().getSimpleName();
    }

    public logging.Logger logger() {
        return m_logger;
    }

    // ---------------------------------------------------------------- view

    private BaseActivityCallbacks m_callbacks;
    private boolean m_initialized;

    /**
     * Attaches the screen showing the web app (normally the fragment, which is also the
     * WebDrivenView). The page is prepared on the first attach; later attaches show the page
     * prepared before.
     */
    public void attachCallbacks(BaseActivityCallbacks uiCallback) {
        preBind(uiCallback);
        m_callbacks = uiCallback;
        if (uiCallback instanceof WebDrivenView) {
            m_view = (WebDrivenView) uiCallback;
        }
        Activity activity = uiCallback != null ? uiCallback.getActivity() : null;
        if (activity != null) {
            bind(activity, uiCallback);
        }
    }

    public void detachCallbacks(BaseActivityCallbacks uiCallback) {
        if (m_callbacks == uiCallback) {
            m_callbacks = null;
            if (m_view == uiCallback) {
                m_view = null;
            }
            unbind();
            postUnbind(uiCallback);
        }
    }

    public BaseActivityCallbacks getActivityCallbacks() {
        return m_callbacks;
    }

    public void attachBaseActivity(BaseActivity baseActivity) {
        if (baseActivity != null) {
            bind(baseActivity, m_callbacks != null ? m_callbacks : baseActivity);
        }
    }

    public void attachActivity(Activity activity) {
        if (activity != null) {
            bind(activity);
        }
    }

    /** Prepares the page once, or shows the page prepared before on a new view. */
    public void startOrShow() {
        if (!m_initialized) {
            m_initialized = true;
            onSubscribeImpl();
        } else if (m_url != null && m_view != null) {
            onViewAttached(m_view, m_url);
            if (m_reload) {
                m_view.loadWebViewData(WebDrivenEvent.load(m_url));
            }
        }
    }

    /** Whether a page action is the page's report of its own sign-in ("login_result"). */
    public boolean isLoginResult(String action) {
        return "login_result".equals(action);
    }

        /** Starts preparing the page; a web app that first needs something (e.g. an SSO link) starts it later. */
    public void onSubscribeImpl() {
        startSubscription();
    }

    /** Starts the web app: prepares its page (a web app with a loader of its own starts it here). */
    public void startSubscription() {
        initWebApp();
    }

    /** Forgets what the previous page left: queued messages, its title, header pages and configuration events. */
    public void clearState() {
        m_pendingMessages.clear();
        m_title = null;
        m_headerPages.clear();
        m_configEvents.clear();
    }

    /** Whether the page is served over a connection of its own rather than the session's. */
    public boolean usesSeparateConnection() {
        return false;
    }

    /** Prepares the page again (e.g. after the app changed what the page shows) and loads it. */
    public void reload() {
        if (!m_initialized) {
            startOrShow();
        } else if (this instanceof zenralio.activity.melneno.restapiwebapp.RestWebAppSubscription) {
            // REST web apps compose the URL again from their current state (their URL logic).
            ((zenralio.activity.melneno.restapiwebapp.RestWebAppSubscription) this).refreshWebApp();
        } else {
            initWebApp();
        }
    }

    /** How the web app is shown; the standard mode fills its host's content area. */
    public ViewMode createViewMode() {
        return new StandardViewMode();
    }

    public static class ViewMode {
    }

    public static class StandardViewMode extends ViewMode {
    }

    /** Unsubscribes; {@code forget} keeps it from being resubscribed later. */
    public void release(boolean forget) {
        cleanup();
        super.unsubscribe(forget);
    }

    public WebDrivenView webDrivenView() {
        return m_view;
    }

    public WebDrivenView consumer() {
        return m_view;
    }

    /** The screen showing the web app (normally its fragment), or null. */
    public BaseActivityCallbacks fragment() {
        if (m_callbacks != null) {
            return m_callbacks;
        }
        return m_view instanceof BaseActivityCallbacks ? (BaseActivityCallbacks) m_view : null;
    }

    public WebDrivenView getView() {
        return m_view;
    }

    // ---------------------------------------------------------------- account

    private account.Account m_currentAccount;

    /** The account the web app works with: the one chosen for it, else the app's current account. */
    public account.Account currentAccount() {
        account.Account chosen = m_currentAccount;
        return chosen != null ? chosen : control.AppConfig.instance().account();
    }

    public void setCurrentAccount(account.Account account) {
        m_currentAccount = account;
    }

    public account.Account account() {
        return currentAccount();
    }

    public account.Account selectedAccount() {
        return currentAccount();
    }

    // ---------------------------------------------------------------- binding hooks

    /** Whether the web app may subscribe now (e.g. has what its URL needs). */
    public boolean canSubscribe() {
        return true;
    }

    @Override
    public void subscribe() {
        if (canSubscribe()) {
            super.subscribe();
        } else {
            logger().log(".subscribe: not now");
        }
    }

    /** Before a screen is bound to the web app. */
    public void preBind(BaseActivityCallbacks fragment) {
    }

    /** After a screen was unbound from the web app. */
    public void postUnbind(BaseActivityCallbacks fragment) {
    }

    /** Hands the back press to the page (its back message); returns the message sent, or null. */
    public BackPressMessage sendBackPressToWebApp() {
        BackPressMessage message = backPressMessage();
        WebDrivenView view = m_view;
        if (message == null || view == null) {
            return null;
        }
        view.sendToWebApp(message.getMessage());
        return message;
    }

    /** The URL as it may be written to the log. */
    public String loggableUrl(String url) {
        return url;
    }

    /**
     * A value the page reads from the app by name, as a JavaScript literal: "accountId" is the
     * current account's id; anything else is undefined.
     */
    public String jsValue(String name) {
        if ("accountId".equals(name)) {
            account.Account account = currentAccount();
            return account != null ? JSONObject.quote(account.getId()) : "undefined";
        }
        return "undefined";
    }

    @Override
    public Activity activity() {
        WebDrivenView view = m_view;
        return view != null ? view.activity() : super.activity();
    }

    public String url() {
        return m_url;
    }

    public boolean isLoading() {
        return m_loading;
    }

    public boolean isWebAppLoaded() {
        return m_webAppLoaded;
    }

    public boolean isReady() {
        return ready.get();
    }

    // ---------------------------------------------------------------- page preparation

    /**
     * A prepared page (code 200 with a URL) is stored and loaded into the view; a failure shows its
     * code and message. Returns whether the page is being loaded.
     */
    @Override
    public boolean handleWebAppMessage(WebDrivenEvent webEvent) {
        WebDrivenView view = m_view;
        if (webEvent.succeeded()) {
            m_url = webEvent.url;
            ready.set(false);
            if (view != null) {
                setLoading(true, view);
                view.loadWebViewData(webEvent);
            }
            return true;
        }
        logger().err(".handleWebAppMessage failed: " + webEvent);
        if (view != null) {
            WebDrivenView.updateLoadingState(webEvent.code, webEvent.message, view);
        }
        return false;
    }

    /** Called by the view when the page reports it is ready; queued messages are sent then. */
    public void onWebAppReady() {
        ready.set(true);
        WebDrivenView view = m_view;
        setWebAppLoaded(true, view);
        List<String> pending = new ArrayList<>(m_pendingMessages);
        m_pendingMessages.clear();
        for (String msg : pending) {
            sendToWebApp(msg);
        }
        onPageReady();
        runReadyTasks();
    }

    /** The page reported it is ready; its content is ready then. */
    public void onPageReady() {
        onContentReady();
    }

    /** Shows the view's content (a hidden container) and hides the loading sign. */
    public void showContent() {
        WebDrivenView view = m_view;
        if (view != null) {
            zenralio.shared.util.BaseUIUtil.setVisibleOrGone(view.contentView(), true);
            zenralio.shared.util.BaseUIUtil.setVisibleOrGone(view.loadingSign(), false);
        }
    }

    private final List<Runnable> m_readyTasks = new ArrayList<>();

    /** Runs the task now when the web app is ready ({@link #isReady()}), else once it is. */
    public void runWhenReady(Runnable task) {
        if (isReady()) {
            task.run();
        } else {
            synchronized (m_readyTasks) {
                m_readyTasks.add(task);
            }
        }
    }

    private void runReadyTasks() {
        if (!isReady()) {
            return;
        }
        List<Runnable> tasks;
        synchronized (m_readyTasks) {
            tasks = new ArrayList<>(m_readyTasks);
            m_readyTasks.clear();
        }
        for (Runnable task : tasks) {
            task.run();
        }
    }

    /** The page's content is ready (after its "ready" message); hidden containers show it now. */
    public void onContentReady() {
    }

    /** The view showing the web app (its fragment), or null while none is attached. */
    public WebDrivenView webDrivenContainer() {
        return m_view;
    }

    // ---------------------------------------------------------------- market data for the page

    /** The record of a security the page shows, by its conid and exchange ("conid@exchange"). */
    public control.Record recordForConid(String conidExStr) {
        return control.AppConfig.instance().getRecord(conidExStr);
    }

    /** Remembers the market data fields asked for a record's security type; nothing by default. */
    public void storeFlags(control.Record record, marketdata.IntFlags flagsHolder) {
    }

    /** Whether the page waits for the record of its contract; never by default. */
    public boolean isBlockedByRecord() {
        return false;
    }

    private volatile boolean m_fragmentStarted;

    /** The showing fragment started (it shows the page until onFragmentStopped). */
    public void onStartSubscription() {
        m_fragmentStarted = true;
        shownHandler().shown();
    }

    /** Work run each time the web app's screen is shown (its fragment starts). */
    public static class ShownHandler {
        private final List<Runnable> m_onShown = new java.util.concurrent.CopyOnWriteArrayList<>();

        /** Adds work run when the screen is shown; returns this handler. */
        public ShownHandler onShown(Runnable task) {
            m_onShown.add(task);
            return this;
        }

        public void shown() {
            for (Runnable task : m_onShown) {
                task.run();
            }
        }
    }

    private ShownHandler m_shownHandler;

    /** The handler of the screen being shown; web apps add their work to the base one. */
    public ShownHandler buildShownHandler() {
        return new ShownHandler();
    }

    public synchronized ShownHandler shownHandler() {
        if (m_shownHandler == null) {
            m_shownHandler = buildShownHandler();
        }
        return m_shownHandler;
    }

    /** Runs the task on the main thread later (after what runs now), with whatever activity is bound then. */
    public void postToActivity(Runnable task) {
        s_mainHandler.post(task);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof BaseActivity) {
            onAttach((BaseActivity) activity);
        }
    }

    /** The screen's activity attaches (an app screen). */
    public void onAttach(BaseActivity activity) {
    }

    /** The page's session with the app: its view while the page is ready, else null. */
    public WebDrivenView webSession() {
        return ready.get() ? m_view : null;
    }

    /** Sends a message to the page (queued until the page is ready). */
    public boolean sendMessage(JSONObject message) {
        return sendToWebApp(message.toString());
    }

    /** The widget (fragment) that shows the web app, or null. */
    public BaseActivityCallbacks widgetAspect() {
        return fragment();
    }

    /** The header the web-app pages get with the signed-in user's name, as (header name, user name). */
    public static android.util.Pair<String, String> getUserName() {
        String user = utils.AppSessionFacade.getUserName();
        return new android.util.Pair<>("X-Username", user != null ? user : "");
    }

    /** Whether the showing fragment is started. */
    public boolean isFragmentStarted() {
        return m_fragmentStarted;
    }

    /** The showing fragment stopped (it may start again with the same view). */
    public void onFragmentStopped() {
        m_fragmentStarted = false;
    }

    /** The showing fragment's view is gone; the fragment is unbound next. */
    public void onFragmentRemoved(BaseActivityCallbacks fragment) {
    }

    public static void setLoading(boolean loading, WebDrivenView view) {
        WebDrivenSubscription s = view != null ? view.subscription() : null;
        if (s != null) {
            s.m_loading = loading;
        }
    }

    public static void setWebAppLoaded(boolean loaded, WebDrivenView view) {
        WebDrivenSubscription s = view != null ? view.subscription() : null;
        if (s != null) {
            s.m_webAppLoaded = loaded;
            s.m_loading = false;
        }
    }

    // ---------------------------------------------------------------- app -> page

    /** Sends a message to the page; before the page is ready it is queued. */
    public boolean sendToWebApp(String msg) {
        WebDrivenView view = m_view;
        if (view == null || !ready.get()) {
            m_pendingMessages.add(msg);
            return false;
        }
        return view.sendToWebApp(msg);
    }

    // ---------------------------------------------------------------- page -> app

    /** The object added to the WebView as {@link #JS_INTERFACE_NAME}. */
    public Object createJsBridge() {
        return new JsBridge();
    }

    public class JsBridge {
        @JavascriptInterface
        public void sendJSON(final String json) {
            s_mainHandler.post(() -> onMessageFromWebApp(json));
        }
    }

    /** Parses one page message and routes it; a reply (non-null) is sent back to the page. */
    public void onMessageFromWebApp(String json) {
        try {
            onJsonMessage(new JSONObject(json));
        } catch (JSONException e) {
            logger().err(".onMessageFromWebApp: not a JSON message: " + json, e);
        }
    }

    /** Routes one parsed page message (null is ignored); a reply (non-null) is sent back to the page. */
    public void onJsonMessage(JSONObject message) {
        if (message == null) {
            return;
        }
        try {
            String reply = handleRawMessage(message, message.optString("action", null));
            if (reply != null) {
                sendToWebApp(reply);
            }
        } catch (JSONException e) {
            logger().err(".onJsonMessage: " + message, e);
        }
    }

    /** Each stage below gets the message and its action ("native_header", "save", ...). */
    public String handleRawMessage(JSONObject rawMessage, String version) throws JSONException {
        if (rawMessage.has("T") && rawMessage.has("P")) {
            String data = preProcessReceivedData(rawMessage);
            logger().log(".handleRawMessage data message passed on: " + (data != null));
            return data;
        }
        return preprocessMessage(rawMessage, version);
    }

    /** The first stage a page message goes through. */
    public String preprocessMessage(JSONObject rawMessage, String action) throws JSONException {
        return handleMessage(rawMessage, action);
    }

    public String handleMessage(JSONObject rawMessage, String type) throws JSONException {
        return handleBridgeMessage(rawMessage, type);
    }

    /** A page message on the JavaScript bridge; web apps take their own messages here first. */
    public String handleBridgeMessage(JSONObject rawMessage, String messageType) throws JSONException {
        return processCommand(rawMessage, messageType);
    }

    /** The page asks to open a URL ("open_url": data with "url"). */
    public void onUrlDataReceived(JSONObject urlData) throws JSONException {
        openUrl(urlData, urlData.optString("url", null));
    }

    public String processCommand(JSONObject rawMessage, String action) throws JSONException {
        return processAction(rawMessage);
    }

    /**
     * A web app's own action (none of the built-in ones of {@link #processAction}): by default it
     * goes to the message handler.
     */
    public String handleAction(JSONObject rawMessage, String action) throws JSONException {
        WebDrivenMessageHandler handler = messageHandler();
        if (handler != null) {
            handler.handlePayload(rawMessage);
        } else {
            logger().log(".processAction: unhandled action '" + action + "'");
        }
        return null;
    }

    /**
     * Built-in actions: ready, title, close, user_input_on/off, open_url; anything else goes to
     * {@link #handleAction} (by default the message handler).
     */
    public String processAction(JSONObject message) throws JSONException {
        String action = message.optString("action");
        JSONObject data = message.optJSONObject("data");
        switch (action) {
            case "ready": {
                WebDrivenView view = m_view;
                if (view != null) {
                    view.onWebappReady(message.optString("app", null), data != null && data.has("height") ? data.optInt("height") : null);
                } else {
                    onWebAppReady();
                }
                return null;
            }
            case "title":
                m_title = data != null ? data.optString("text", null) : null;
                final String title = m_title;
                final Activity host = activity();
                if (title != null && host instanceof BaseActivity) {
                    runOnUi(() -> ((BaseActivity) host).setTitle(title, 0));
                }
                return null;
            case "close":
                return handleClose(message);
            case "reset":
                onReset();
                return null;
            case "feature":
                return handleFeature(data != null ? data.optString("name", null) : null);
            case "user_input_on":
            case "user_input_off":
                if (this instanceof webapp.WebAppSubscriptionCallbacks) {
                    ((webapp.WebAppSubscriptionCallbacks) this).onUserInput(action, data);
                }
                return null;
            case "open_url":
                onUrlDataReceived(data != null ? data : new JSONObject());
                return null;
            default:
                String custom = preProcessCustomSentData(message, action);
                if (custom != null) {
                    return custom;
                }
                return handleAction(message, action);
        }
    }

    /**
     * Opens a URL the page asked for: the view may open it elsewhere, else it loads in the web
     * app's WebView. Returns null (no reply to the page).
     */
    public String openUrl(JSONObject options, String path) throws JSONException {
        WebDrivenView view = m_view;
        if (path != null && view != null && !view.openUrl(path) && view.webView() != null) {
            view.webView().loadUrl(path);
        }
        return null;
    }

    /**
     * A web app's own action (anything but the built-in ones), before the message handler gets it;
     * a non-null result is the reply to the page.
     */
    public String preProcessCustomSentData(JSONObject message, String action) throws JSONException {
        return null;
    }

    /** The page was reset to its start: the title it named is dropped. */
    public void onReset() {
        m_title = null;
    }

    /** The page asked to be closed. */
    public String handleClose(JSONObject message) throws JSONException {
        closeWebApp();
        return null;
    }

    /** The page asked for a native feature by name; none is offered by default. */
    public String handleFeature(String featureName) {
        logger().log(".handleFeature: feature not supported '" + featureName + "'");
        return null;
    }

    /** Closes the web app: finishes its hosting activity. */
    public void closeWebApp() {
        Activity activity = activity();
        if (activity instanceof BaseActivity) {
            closeWebApp((BaseActivity) activity);
        } else if (activity != null) {
            activity.finish();
        }
    }

    /** Closes the web app shown in the activity. */
    public void closeWebApp(BaseActivity activity) {
        finishWebApp(activity);
    }

    /** Finishes the web app's screen (a web-app activity finishes the way its host decides). */
    public void finishWebApp(BaseActivity activity) {
        if (activity instanceof WebDrivenFragmentActivity) {
            ((WebDrivenFragmentActivity<?>) activity).finishWebAppActivity();
        } else if (activity != null) {
            activity.finish();
        }
    }

    public BaseActivityCallbacks activityCallbacks() {
        return getActivityCallbacks();
    }

    /** Message sent to the page when back is pressed while it takes back presses. */
    public BackPressMessage backPressMessage() {
        return getBackPressMessage();
    }

    public BackPressMessage getBackPressMessage() {
        return new BackPressMessage("{\"action\":\"back\"}");
    }

    /**
     * Back (or the toolbar's back arrow) on the hosting screen: the web app goes back inside
     * itself when it can, else its screen closes.
     */
    public void onBack(BaseActivity sourceActivity) {
        WebDrivenView view = m_view;
        if (view instanceof WebDrivenFragment && ((WebDrivenFragment<?>) view).onBackPressed()) {
            return;
        }
        if (sourceActivity != null) {
            sourceActivity.finish();
        }
    }

    /** The toolbar's navigation icon was pressed while it shows back or close. */
    public void handleNavigation(BaseActivity activity) {
        onBack(activity);
    }

    // ---------------------------------------------------------------- native header

    /** Icon the page asks for at the left of the toolbar, by its code name in header messages. */
    public enum LeftIconType {
        BACK("back", TwsToolbar.NavDefaultDrawable.BACK),
        CLOSE("close", TwsToolbar.NavDefaultDrawable.CLOSE),
        MENU("menu", TwsToolbar.NavDefaultDrawable.HAMBURGER),
        NONE("none", TwsToolbar.NavDefaultDrawable.NONE);

        private final String m_codeName;
        private final TwsToolbar.NavDefaultDrawable m_navDrawable;

        LeftIconType(String codeName, TwsToolbar.NavDefaultDrawable navDrawable) {
            m_codeName = codeName;
            m_navDrawable = navDrawable;
        }

        public String codeName() {
            return m_codeName;
        }

        public TwsToolbar.NavDefaultDrawable navDrawable() {
            return m_navDrawable;
        }

        /** The type of a code name (any case); null for null or an unknown name. */
        public static LeftIconType getByCodeName(String codeName) {
            if (codeName != null) {
                for (LeftIconType type : values()) {
                    if (type.m_codeName.equalsIgnoreCase(codeName)) {
                        return type;
                    }
                }
            }
            return null;
        }
    }

    /** One page the page's header added (key, description, action code), in order. */
    public static class HeaderPage {
        public final String key;
        public final String desc;
        public final String actionCode;

        public HeaderPage(String key, String desc, String actionCode) {
            this.key = key;
            this.desc = desc;
            this.actionCode = actionCode;
        }
    }

    private final List<HeaderPage> m_headerPages = new java.util.concurrent.CopyOnWriteArrayList<>();
    private TwsToolbar.NavDefaultDrawable m_navDrawable;

    public void addPage(String desc, String key, String actionCode) {
        m_headerPages.add(new HeaderPage(key, desc, actionCode));
    }

    public List<HeaderPage> headerPages() {
        return new ArrayList<>(m_headerPages);
    }

    /** The page's own message for a header key (sent when the key is used, e.g. on back). */
    public JSONObject createKeyMessage(String key) {
        JSONObject message = new JSONObject();
        try {
            message.put("action", "native_header");
            message.put("data", new JSONObject().put("key", key));
        } catch (JSONException e) {
            logger().err(".createKeyMessage: " + key, e);
        }
        return message;
    }

    /** Tells the page that a header key is no longer shown; an empty key is ignored. */
    public void releaseKey(String key) {
        if (key == null || key.isEmpty()) {
            return;
        }
        releaseKeys(java.util.Collections.singleton(key));
    }

    /** Tells the page that header keys are no longer shown and forgets their pages. */
    public void releaseKeys(java.util.Collection<String> keys) {
        if (keys == null || keys.isEmpty()) {
            return;
        }
        org.json.JSONArray released = new org.json.JSONArray();
        for (String key : keys) {
            released.put(key);
            for (HeaderPage page : m_headerPages) {
                if (page.key != null && page.key.equals(key)) {
                    m_headerPages.remove(page);
                }
            }
        }
        try {
            JSONObject message = new JSONObject();
            message.put("action", "native_header_release");
            message.put("data", new JSONObject().put("keys", released));
            sendToWebApp(message.toString());
        } catch (JSONException e) {
            logger().err(".releaseKeys", e);
        }
    }

    /** The navigation icon the web app wants on its host's toolbar; null: the host's default. */
    public TwsToolbar.NavDefaultDrawable navDrawable() {
        return m_navDrawable;
    }

    public void setNavDrawable(TwsToolbar.NavDefaultDrawable navDrawable) {
        m_navDrawable = navDrawable;
    }

    public void setNavDefaultDrawable(TwsToolbar.NavDefaultDrawable navDrawable) {
        setNavDrawable(navDrawable);
    }

    /** Shows the web app's current state (title, navigation icon) on its host's toolbar. */
    public void refresh() {
        refreshToolbar();
    }

    public void refreshToolbar() {
        Activity activity = activity();
        if (activity instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) activity;
            baseActivity.runOnUiThread(baseActivity::refreshToolbar);
        }
    }

    // ---------------------------------------------------------------- page loading, commands, configuration

    /** Starts loading the page (once; a later call shows the page loaded before). */
    public void loadWebApp() {
        startOrShow();
    }

    /** Stops the web app: the page is prepared anew on the next load. */
    public void stopWebApp() {
        m_initialized = false;
        ready.set(false);
    }

    /** Sends the page a command without data ({"action": command}). */
    public void sendWebAppCommand(String command) {
        try {
            sendToWebApp(new JSONObject().put("action", command).toString());
        } catch (JSONException e) {
            logger().err(".sendWebAppCommand " + command, e);
        }
    }

    /** The id of this web app's data command on the server: its subscription key's name. */
    public String commandId() {
        return getDestination();
    }

    /** The arguments of the web app's data command on the server: its target ({@link #commandProcessor}). */
    public WebDrivenMessageHandler commandArgs() {
        return commandProcessor();
    }

    /** The name (type) of the app's request to the page: its command type, else its logger name. */
    public String requestName() {
        WebDrivenCommand.Type type = commandType();
        return type != null ? type.type() : loggerName();
    }

    /** Hands a back action the user confirmed (see webapp.WebAppDialogs) to the page; null is ignored. */
    public void sendBackAction(JSONObject backAction) {
        if (backAction == null) {
            return;
        }
        try {
            sendToWebApp(new JSONObject().put("action", "back").put("data", backAction).toString());
        } catch (JSONException e) {
            logger().err(".sendBackAction", e);
        }
    }

    /** The target of the web app's data command: each data message goes to the page, preprocessed. */
    public WebDrivenMessageHandler commandProcessor() {
        return json -> {
            String data = preProcessReceivedData(json);
            if (data != null) {
                sendToWebApp(data);
            }
        };
    }

    /** The page actions this web app handles. */
    public List<String> actionNames() {
        return new ArrayList<>(java.util.Arrays.asList("ready", "title", "close", "reset", "feature",
                "user_input_on", "user_input_off", "open_url", "native_header"));
    }

    /** Whether a page action is dropped: one this web app does not handle. */
    public boolean ignoresAction(String action) {
        return action == null || !actionNames().contains(action);
    }

    private ConfigMenuModel m_configMenuModel;

    /** The state of the web app's configuration page. */
    public synchronized ConfigMenuModel configMenuModel() {
        if (m_configMenuModel == null) {
            m_configMenuModel = new ConfigMenuModel(this);
        }
        return m_configMenuModel;
    }

    public ConfigMenuModel configureMenu() {
        return configMenuModel();
    }

    private final java.util.Map<String, JSONObject> m_configEvents = new java.util.concurrent.ConcurrentHashMap<>();

    /** Keeps a configuration event of the page (the last one of each key) until it is flushed. */
    public void postConfigEvent(String arg, String key, String id) {
        if (key == null) {
            return;
        }
        try {
            m_configEvents.put(key, new JSONObject().put("key", key).put("arg", arg).put("id", id));
        } catch (JSONException e) {
            logger().err(".postConfigEvent " + key, e);
        }
    }

    /** Sends the page the kept configuration events of the keys ("config_event") and forgets them. */
    public void flushConfigEvents(java.util.Collection<String> keys) {
        for (String key : keys) {
            JSONObject event = m_configEvents.remove(key);
            if (event != null) {
                try {
                    sendToWebApp(new JSONObject().put("action", "config_event").put("data", event).toString());
                } catch (JSONException e) {
                    logger().err(".flushConfigEvents " + key, e);
                }
            }
        }
    }

    // ---------------------------------------------------------------- threads

    public void post(Runnable runnable) {
        s_mainHandler.post(runnable);
    }

    /** Runs at once on the main thread, else posts there. */
    public void runOnUi(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            s_mainHandler.post(runnable);
        }
    }

    public void runOnUiThread(Runnable runnable) {
        runOnUi(runnable);
    }

    // ---------------------------------------------------------------- view options

    /** How the view shows the web app. */
    public static class Options {
        /** Whether the WebView may be zoomed by the user. */
        public boolean allowsZoom() {
            return false;
        }
    }

    public static class DefaultOptions extends Options {
    }

    public Options createOptions() {
        return new DefaultOptions();
    }

    /** Called when the web app is shown again on a new view; the page is then reloaded. */
    public void onViewAttached(WebDrivenView webView, String url) {
        setReload(true);
    }

    private boolean m_reload = true;

    /** Whether a new view loads the page prepared before (false keeps the restored view's state). */
    public void setReload(boolean reload) {
        m_reload = reload;
    }

    /** Called when the web app is released: drops what was queued for the page. */
    public void cleanup() {
        m_pendingMessages.clear();
    }

    public void reportError(String message) {
        logger().err("." + message);
    }
}
