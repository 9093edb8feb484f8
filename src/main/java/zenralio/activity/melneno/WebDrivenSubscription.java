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
 * processCommand, handleAction, processAction; the built-in actions are handled last.
 */
public abstract class WebDrivenSubscription extends BaseSubscription implements WebDrivenHost {

    /** Name of the JavaScript interface the page talks to. */
    public static final String JS_INTERFACE_NAME = "$app";

    private static final Handler s_mainHandler = new Handler(Looper.getMainLooper());

    private WebDrivenView m_view;
    private String m_url;
    private boolean m_loading;
    private boolean m_webAppLoaded;
    private boolean m_ready;
    private String m_title;
    private final List<String> m_pendingMessages = new ArrayList<>();
    private final logging.Logger m_logger = new utils.ScrollLogger(loggerName());

    public WebDrivenSubscription(BaseSubscription.SubscriptionKey key) {
        super(key);
    }

    // ---------------------------------------------------------------- hooks

    /** Starts preparing the page (URL, SSO); the result arrives in {@link #handleWebAppMessage}. */
    public abstract void initWebApp();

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
            initWebApp();
        } else if (m_url != null && m_view != null) {
            m_view.loadWebViewData(WebDrivenEvent.load(m_url));
        }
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
        super.unsubscribe(forget);
    }

    public WebDrivenView webDrivenView() {
        return m_view;
    }

    public WebDrivenView consumer() {
        return m_view;
    }

    public Fragment fragment() {
        if (m_callbacks != null && m_callbacks.getFragment() != null) {
            return m_callbacks.getFragment();
        }
        return m_view instanceof Fragment ? (Fragment) m_view : null;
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
        return m_ready;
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
            m_ready = false;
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
        m_ready = true;
        WebDrivenView view = m_view;
        setWebAppLoaded(true, view);
        List<String> pending = new ArrayList<>(m_pendingMessages);
        m_pendingMessages.clear();
        for (String msg : pending) {
            sendToWebApp(msg);
        }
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
        if (view == null || !m_ready) {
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
            JSONObject message = new JSONObject(json);
            String reply = handleRawMessage(message, message.optString("action", null));
            if (reply != null) {
                sendToWebApp(reply);
            }
        } catch (JSONException e) {
            logger().err(".onMessageFromWebApp: not a JSON message: " + json, e);
        }
    }

    public String handleRawMessage(JSONObject rawMessage, String version) throws JSONException {
        return handleMessage(rawMessage, rawMessage.optString("requestId", null));
    }

    public String handleMessage(JSONObject rawMessage, String requestId) throws JSONException {
        return processCommand(rawMessage, rawMessage.optString("action", null));
    }

    public String processCommand(JSONObject rawMessage, String action) throws JSONException {
        return handleAction(rawMessage, action);
    }

    public String handleAction(JSONObject rawMessage, String action) throws JSONException {
        return processAction(rawMessage);
    }

    /**
     * Built-in actions: ready, title, close, user_input_on/off, open_url; anything else goes to
     * the message handler.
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
                return null;
            case "close":
                closeWebApp();
                return null;
            case "user_input_on":
            case "user_input_off":
                if (this instanceof webapp.WebAppSubscriptionCallbacks) {
                    ((webapp.WebAppSubscriptionCallbacks) this).onUserInput(action, data);
                }
                return null;
            case "open_url":
                return openUrl(data != null ? data : new JSONObject(), data != null ? data.optString("url", null) : null);
            default:
                WebDrivenMessageHandler handler = messageHandler();
                if (handler != null) {
                    handler.handlePayload(message);
                } else {
                    logger().log(".processAction: unhandled action '" + action + "'");
                }
                return null;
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

    /** Closes the web app: finishes its hosting activity. */
    public void closeWebApp() {
        Activity activity = activity();
        if (activity != null) {
            activity.finish();
        }
    }

    /** Message sent to the page when back is pressed while it takes back presses. */
    public BackPressMessage backPressMessage() {
        return new BackPressMessage("{\"action\":\"back\"}");
    }

    public void reportError(String message) {
        logger().err("." + message);
    }
}
