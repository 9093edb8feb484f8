/*
 * Helpers around web views. They read WebAppParams from a bundle, set theme and client cookies,
 * and build a theme style sheet to inject, along with an RTL direction, into HTML strings. They
 * also inflate a web view layout with a fallback screen. GuardedWebView's state decides whether
 * inflation tries the web view; the fallback's continue button sets that state to AVAILABLE and
 * sends a local broadcast. recreateWebView swaps a WebView for a new one in the same parent.
 * getWebViewPackageNames caches, in a static set, the packages that can open a web link.
 */
package zenralio.shared.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import accountdialog.ActivityLauncher;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import zenralio.shared.app.AppContext;
import zenralio.shared.ui.component.GuardedWebView;
import zenralio.shared.ui.component.NestedScrollingWebView;
import zenralio.shared.web.WebAppParams;

import strings.StringUtils;

import control.AppConfig;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.json.JSONException;
import org.json.JSONObject;

import app.resources.ids.AttrIds;
import app.resources.ids.LayoutIds;
import app.resources.ids.StringIds;
import app.resources.ids.ViewIds;

import app.resources.AndroidResources;

import utils.Logger;

public abstract class WebHtmlUtil {

    /**
     * Cache for getWebViewPackageNames. It stays empty, and the query repeats, until a lookup
     * finds at least one package.
     */
    public static Set webViewPackageNames = new HashSet();

    /**
     * Reads the extra that FaqLinkUtils writes under the same key; a null bundle or a missing key
     * gives null.
     */
    public static WebAppParams getWebAppUrlData(Bundle bundle) {
        if (bundle != null) {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                    ? bundle.getParcelable("zenralio.activity.webapp.url.data", WebAppParams.class)
                    : (WebAppParams) bundle.getParcelable("zenralio.activity.webapp.url.data");
        }
        return null;
    }

    /**
     * Sets IB_THEME to the current theme name and client_app to the client app name as cookies for
     * url, then flushes the cookie store.
     */
    public static void setWebViewCookies(String url, Context context) {
        CookieManager manager = CookieManager.getInstance();
        manager.setAcceptCookie(true);
        manager.setCookie(url, String.format("%s=%s", "IB_THEME", ThemeUtils.themeName(context)));
        manager.setCookie(url, String.format("%s=%s", "client_app", ActivityLauncher.clientAppName()));
        manager.flush();

    }

    /**
     * Each key becomes a selector and each value its declarations; both must be Strings or the
     * cast throws. Example: (body, color:#000;) gives <style>body{color:#000;}</style>, and no
     * entries give <style></style>.
     */
    public static String buildStyleSheet(Map.Entry... properties) {
        StringBuilder builder = new StringBuilder();
        builder.append("<style>");
        for (Map.Entry property : properties) {
            builder.append((String) property.getKey());
            builder.append('{');
            builder.append((String) property.getValue());
            builder.append('}');
        }
        builder.append("</style>");

        return builder.toString();
    }

    /**
     * Reads the window background, text and link colors from the theme as hex strings, and uses
     * them to style body text and background and unvisited links.
     */
    public static String buildThemeStyle(Context context) {

        String wColor = BaseUIUtil.toHexColor(BaseUIUtil.getCachedColor(context, android.R.attr.windowBackground));
        String tColor = BaseUIUtil.toHexColor(BaseUIUtil.getCachedColor(context, AttrIds.TEXT_COLOR));
        String aColor = BaseUIUtil.toHexColor(BaseUIUtil.getCachedColor(context, AttrIds.LINK_COLOR));

        return buildStyleSheet(
                new AbstractMap.SimpleImmutableEntry<String, String>("body", "color:" + tColor + ";background-color:" + wColor + ";"),
                new AbstractMap.SimpleImmutableEntry<String, String>("a:link", "color:" + aColor + ";")
        );
    }

    /**
     * Produces {"action":"connection_restored"}, plus a data object holding SESSIONID when a
     * session id exists. If building the JSON fails, the result is an empty string.
     */
    public static String createReconnectMessage() {
        String callbackMessage = "";

        try {
            JSONObject message = new JSONObject();
            message.putOpt("action", "connection_restored");

            String sessionId = AppConfig.instance().sessionId();
            if (StringUtils.isNotEmpty(sessionId)) {
                JSONObject data = new JSONObject();
                data.put("SESSIONID", sessionId);
                message.put("data", data);
            }

            callbackMessage = message.toString();
        } catch (JSONException e) {
            Logger.logException("WebHtmlUtil.createReconnectMessage", e);
        }

        return callbackMessage;
    }

    /**
     * Inflates without a parent or attaching, with both fallback features on.
     */
    public static Pair<Boolean, View> inflateWebView(LayoutInflater inflater, int resource) {
        return inflateWebViewOrFallback(inflater, resource, null, false);
    }

    public static Pair<Boolean, View> inflateWebViewOrFallback(LayoutInflater inflater, int resource, ViewGroup parent, boolean attached) {
        return inflateWebViewWithFallback(inflater, resource, parent, attached, true, true);
    }

    /**
     * Returns whether the real layout was inflated, paired with the resulting view. The fallback
     * layout is used when GuardedWebView is not AVAILABLE or when inflating throws. Only in the
     * OLD_VERSION state are the version texts filled and, if osUpdateFeature is set, the continue
     * button shown. webViewFeature decides whether the update button opens the store or is hidden.
     */
    public static Pair<Boolean, View> inflateWebViewWithFallback(LayoutInflater inflater, int resource, ViewGroup parent, boolean attachedToRoot, boolean webViewFeature, boolean osUpdateFeature) {
        View view = null;
        GuardedWebView.State state = GuardedWebView.state();
        boolean available = state == GuardedWebView.State.AVAILABLE;
        if (available) {
            try {
                view = inflater.inflate(resource, parent, attachedToRoot);
            } catch (Throwable t) {
                available = false;
                if (Logger.isVerbose()) {
                    Logger.logException("Unable to initialize webview", t);
                } else {
                    Logger.logError("Unable to initialize webview");
                }
            }
        }

        if (!available) {
            view = inflater.inflate(LayoutIds.WEBVIEW_UNAVAILABLE, parent, attachedToRoot);

            if (state == GuardedWebView.State.OLD_VERSION) {

                BaseUIUtil.findViewAndAccept(view, ViewIds.TEXT_VERSION, (Consumer<TextView>) textView -> setVersionText(textView));

                BaseUIUtil.findViewAndAccept(view, ViewIds.UPDATE_WEBVIEW, (Consumer<TextView>) textView -> setOldVersionText(textView));

                if(osUpdateFeature) {
                    BaseUIUtil.findViewAndAccept(view, ViewIds.BTN_CONTINUE, (Consumer<View>) button -> bindContinueButton(inflater, button));
                }
            }
            BaseUIUtil.findViewAndAccept(view, ViewIds.UPDATE_WEBVIEW, (Consumer<View>) button -> bindWebViewUpdateAction(webViewFeature, button));
        }

        return Pair.create(available, view);
    }

    /**
     * Tags are found as literal, case-sensitive text, so a head or html tag with attributes is not
     * matched. If <head> exists, the content goes right after it. Otherwise a head is placed after
     * <html>, or after an added <html> if there is none, and the rest is wrapped in a body when no
     * <body> exists. Example: <p>x</p> with H gives
     * <html><head>H</head><body><p>x</p></body></html>.
     */
    public static String injectHeadContent(String html, String headContent) {
        StringBuilder builder = new StringBuilder(html.length() + headContent.length());

        int i = 0;
        int headStartTag = html.indexOf("<head>");
        if (headStartTag >= 0) {
            // 6 is the length of "<head>" (and of "<html>" below), so i points just past the tag.
            i = headStartTag + 6;
            builder.append(html, 0, i);
            builder.append(headContent);
            builder.append(html, i, html.length());
        } else {
            int htmlTag = html.indexOf("<html>");

            if (htmlTag < 0) {
                builder.append("<html>");
            } else {
                i = htmlTag + 6;
                builder.append(html, 0, i);
            }

            builder.append("<head>");
            builder.append(headContent);
            builder.append("</head>");

            if (html.indexOf("<body>") < 0) {
                builder.append("<body>");

                int htmlEndTag = html.indexOf("</html>");

                // Only an index above 0 counts; in any other case the body is closed at the end of
                // the string.
                if (htmlEndTag > 0) {
                    builder.append(html, i, htmlEndTag);
                    builder.append("</body>");
                    builder.append(html, htmlEndTag, html.length());
                } else {
                    builder.append(html, i, html.length());
                    builder.append("</body>");
                }
            } else {
                builder.append(html, i, html.length());
            }

            if (htmlTag < 0) {
                builder.append("</html>");
            }
        }

        return builder.toString();
    }

    public static String injectThemeIntoHtml(Context context, String html) {
        return injectHeadContent(html, buildThemeStyle(context));
    }

    /**
     * Only in a right-to-left layout, replaces the first literal <html> with one carrying
     * dir="rtl"; a tag with attributes is left as it is.
     */
    public static String applyRtlDirection(String html) {
        if (BaseUIUtil.isRtl()) {
            int htmlStartTag = html.indexOf("<html>");
            if (htmlStartTag >= 0) {
                html = html.substring(0, htmlStartTag) + "<html dir=\"rtl\">" + html.substring(htmlStartTag + 6);
            }
        }

        return html;
    }

    /**
     * Asks the package manager for activities that handle a VIEW of an https link with the default
     * category, and caches their package names. The returned set is a read-only view of the cache.
     */
    public static Set getWebViewPackageNames(Context context) {
        if (webViewPackageNames.isEmpty()) {
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/"));
            final List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

            Set packageNames = new HashSet();
            for (ResolveInfo activity : activities) {
                packageNames.add(activity.activityInfo.packageName);
            }
            webViewPackageNames = packageNames;
        }

        return Collections.unmodifiableSet(webViewPackageNames);
    }

    public static void setVersionText(TextView view) {
        view.setText(AndroidResources.getFormattedString(StringIds.WEBVIEW_REQUIRES_VERSION, "83.0.0"));
    }

    public static void setOldVersionText(TextView view) {
        view.setText(StringIds.WEBVIEW_REQUIRES_UPDATE);
    }

    /**
     * Sets GuardedWebView to AVAILABLE, the state that inflateWebViewWithFallback checks, and
     * sends the continue action as a local broadcast on the inflater's context.
     */
    public static void continueWithCurrentWebView(LayoutInflater inflater, View view) {
        GuardedWebView.state(GuardedWebView.State.AVAILABLE);
        LocalBroadcastManager
                .getInstance(inflater.getContext())
                .sendBroadcast(new Intent("zenralio.CONTINUE_WITH_CURRENT_WEBVIEW_ACTION"));
    }

    /**
     * Clicks go to continueWithCurrentWebView, and the button is made visible.
     */
    public static void bindContinueButton(LayoutInflater inflater, View view) {
        view.setOnClickListener(clicked -> continueWithCurrentWebView(inflater, clicked));
        BaseUIUtil.setVisibleOrGone(view,true);
    }

    /**
     * Opens the store page of the system WebView package.
     */
    public static void openWebViewSettings(View view) {
        final String storeUrl = BaseUIUtil.getStoreUrl("com.google.android.webview");
        AppContext.instance().openUrl(storeUrl, false);
    }

    /**
     * When showAction is false, the button is hidden and gets no listener.
     */
    public static void bindWebViewUpdateAction(boolean showAction, View view) {
        if (showAction) {
            view.setOnClickListener(clicked -> openWebViewSettings(clicked));
        } else {
            BaseUIUtil.setVisibleOrGone(view, showAction);
        }
    }

    public static void loadBase64Html(WebView webView, String html) {

        // Encoded without padding, from bytes in the platform default charset.
        final String base64Html = Base64.encodeToString(html.getBytes(),Base64.NO_PADDING);
        webView.loadData(base64Html,"text/html","base64");
    }

    /**
     * Replaces the WebView with id WEBVIEW inside view with a new one of the same kind,
     * NestedScrollingWebView or GuardedWebView, keeping the id, layout params and visibility.
     * Returns null when web views are unavailable, view is null, or the WebView or its parent is
     * missing. The new view is added after the parent's other children.
     */
    public static WebView recreateWebView(View view) {
        WebView newWebView = null;
        if (GuardedWebView.isAvailable()) {
            WebView prevWebView = null;
            if (view != null) {
                prevWebView = view.findViewById(ViewIds.WEBVIEW);
            }

            ViewGroup parent = prevWebView != null ? (ViewGroup) prevWebView.getParent() : null;
            if (parent == null) {
                return null;
            }

            parent.removeView(prevWebView);

            if (prevWebView instanceof NestedScrollingWebView) {
                newWebView = new NestedScrollingWebView(view.getContext());
            } else {
                newWebView = new GuardedWebView(view.getContext());
            }

            newWebView.setId(ViewIds.WEBVIEW);

            parent.addView(newWebView, prevWebView.getLayoutParams());
            newWebView.setVisibility(prevWebView.getVisibility());

            // The old view is destroyed only after removal. A failure is only logged, and the new
            // view is still returned.
            try {
                prevWebView.destroy();
            } catch (Throwable t) {
                Logger.logException("Failed to destroy", t);
            }

        }
        return newWebView;
    }

    /**
     * A null web view is ignored; otherwise file and content access are both turned on in its
     * settings.
     */
    public static void enableFileAccess(WebView webView) {
        if (webView == null)
            return;

        WebSettings settings = webView.getSettings();
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);
    }
}
