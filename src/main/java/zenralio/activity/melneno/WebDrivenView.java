/*
 * Combines abstract accessors for the WebView, loading widgets, subscription and processor with
 * default methods that derive state from them. Loading feedback goes through the same widgets. A
 * failed empty URL hides the WebView and shows a fixed failure text. updateLoadingState clears the
 * loading flag, sets the given message and keeps the progress bar only for code 200. SSO handling
 * depends on both the web app type and a global check of whether one SSO type is allowed.
 */
package zenralio.activity.melneno;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import zenralio.activity.melneno.restapiwebapp.RestWebAppProcessor;
import zenralio.app.R;
import zenralio.shared.util.BaseUIUtil;
import zenralio.shared.web.WebAppParams;

import strings.StringUtils;

import ssoserver.RestWebAppSsoParamsMgr;

import melneno.WebAppType;
import melneno.WebDrivenEvent;

/**
 *  Defines the interface of a view that shows a WebApp in a WebView.
 */
public interface WebDrivenView {

    Activity activity();

    default boolean allowToOpenNewWindow() {
        return false;
    }

    /** @return <code>true</code> when the subscription has no URL or its URL equals the URL of the page
     * known to the WebApp processor */
    default boolean contentIsEmpty() {
        final zenralio.shared.web.WebAppPage s = webAppProcessor().page();
        final String initUrl = s != null ? s.url() : null;
        // A missing subscription also counts as empty, because its URL is then taken as null.
        final WebDrivenSubscription sub = subscription();
        final String url = sub != null ? sub.url() : null;
        return url == null || StringUtils.equals(url, initUrl);
    }

    View contentView();

    default String expectedMimeTypeForDownload() {
        return "application/pdf";
    }

    Resources getResources();

    default boolean handlesSSO() {
        // SSO is handled only when the web app type needs a token and the global check does not
        // forbid SSO.
        return webappType().needSSOToken() && !isSsoNotAllowed();
    }


    default boolean isWebViewHScrollVisible() {
        return true;
    }

    default boolean isWebViewMediaPlaybackRequiresUserGesture() {
        return false;
    }

    default boolean isWebViewVScrollVisible() {
        return true;
    }

    boolean isWebViewZoomAllowed();

    void loadWebViewData(WebDrivenEvent webEvent);

    ProgressBar loadingProgressBar();

    View loadingSign();

    TextView loadingText();

    default void onAttemptToLoadEmptyURL() {
        // Unlike updateLoadingState, this leaves the loading flag untouched and always shows the
        // same failure string. It hides the WebView and the loading sign, and shows the text only
        // if a loading text view exists.
        BaseUIUtil.setVisibleOrGone(webView(),false);
        final TextView loadingTextV = loadingText();
        if (loadingTextV != null) {
            loadingTextV.setText(R.string.WEB_APP_LOADING_FAILED);
            BaseUIUtil.setVisibleOrGone(loadingTextV,true);
        }
        BaseUIUtil.setVisibleOrGone(loadingSign(),false);
    }

    void onWebappReady(String source, Integer height);

    boolean openUrl(final String wUrl);

    boolean pageLoaded();

    WebView renewWebView();

    void sendHandshakeIfNeeded();

    void sendHttpResponseToWebApp(final String msg);

    boolean sendToWebApp(String msg);

    WebDrivenSubscription subscription();

    default boolean supportsWebappHeightInstruction() {
        return false;
    }

    RestWebAppProcessor webAppProcessor();

    WebView webView();

    default int webViewBackgroundColor() {
        // Zero is the Android colour int for fully transparent.
        return 0;
    }

    default int webViewOverscrollMode() {
        return View.OVER_SCROLL_NEVER;
    }


    WebAppParams webappInitData();

    WebAppType webappType();

    static boolean isSsoNotAllowed() {
        // The result depends only on whether one specific SSO type for web apps is allowed, not on
        // the view.
        return !RestWebAppSsoParamsMgr.SSOTypeForWebApps.REUTERS2.isAllowed();
    }

    static void updateLoadingState(int code, final String message, WebDrivenView view) {
        // Does nothing at all when the view has no WebView, so no loading widget is touched in
        // that case.
        if (view.webView() != null) {
            WebDrivenSubscription.setLoading(false, view);
            final TextView loadingTextV = view.loadingText();
            if (loadingTextV != null) {
                loadingTextV.setText(message);
            }
            BaseUIUtil.setVisibleOrGone(view.loadingSign(), false);
            if (view.loadingProgressBar() != null) {
                // The progress bar stays visible only for code 200. A code such as 404 hides it
                // along with the loading sign, while the message text is still shown.
                BaseUIUtil.setVisibleOrGone(view.loadingProgressBar(), code == 200);
            }
        }
    }
}
