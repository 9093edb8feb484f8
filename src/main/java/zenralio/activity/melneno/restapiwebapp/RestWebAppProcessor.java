/*
 * Sets up and drives one view's WebView for a web app. setupWebView applies the view's settings
 * and installs the page client, the chrome client and the subscription's JS bridge, so it has to
 * run before load or refresh for their callbacks to fire. The chrome client passes load progress
 * to onLoadProgress, which shows the loading sign and bar while a percent arrives and shows the
 * WebView once loading is done. ProcessorWebViewClient records the finished page and marks the web
 * app loaded, and it reports main-frame errors to the view. m_page is cleared on each load or
 * reload, so page() stays null until the next onPageFinished.
 */
package zenralio.activity.melneno.restapiwebapp;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import zenralio.activity.melneno.WebDrivenSubscription;
import zenralio.activity.melneno.WebDrivenView;
import zenralio.shared.util.BaseUIUtil;
import zenralio.shared.web.WebAppPage;

import melneno.BaseChromeClient;
import melneno.WebDrivenEvent;

/**
 * Drives the WebView of one web-app view: sets it up as the view asks (zoom, scroll bars, media,
 * colours), adds the page bridge ({@link WebDrivenSubscription#JS_INTERFACE_NAME}), loads prepared
 * pages with the extra request headers, reports progress and errors to the view and remembers the
 * loaded page.
 */
public class RestWebAppProcessor {

    public final WebDrivenView webDrivenView;
    public final Map<String, String> extraHeaders;
    private WebAppPage m_page;
    private final logging.Logger m_logger;

    public RestWebAppProcessor(WebDrivenView view) {
        this(view, null);
    }

    public RestWebAppProcessor(WebDrivenView view, Map<String, String> extraHeaders) {
        webDrivenView = view;
        // The caller's map is copied into a HashMap, so later changes to it don't alter the
        // headers sent. A null map becomes an immutable empty map, so every load passes a non-null
        // header map to loadUrl.
        this.extraHeaders = extraHeaders != null ? new HashMap<>(extraHeaders) : Collections.emptyMap();
        WebDrivenSubscription sub = view != null ? view.subscription() : null;
        // The logger is read only once, here; processorLogger asks the subscription again when it
        // was null at this point.
        m_logger = sub != null ? sub.logger() : null;
    }

    /** Processor that sends the given headers with every page it loads. */
    public static RestWebAppProcessor createProcessor(WebDrivenView view, Map<String, String> extraHeaders, Object unused) {
        return new RestWebAppProcessor(view, extraHeaders);
    }

    public String loggerName2() {
        return "RestWebAppProcessor";
    }

    /** The page told the height of its content (in its "ready" message). */
    public void onWebViewHeight(Integer height) {
    }

    public logging.Logger processorLogger() {
        if (m_logger != null) {
            return m_logger;
        }
        WebDrivenSubscription sub = webDrivenView != null ? webDrivenView.subscription() : null;
        return sub != null ? sub.logger() : null;
    }

    /** The page loaded last, or null while none has finished loading. */
    public WebAppPage page() {
        return m_page;
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public void setupWebView(WebView webView) {
        // Requires a non-null view. Zoom support and built-in pinch zoom follow the same view
        // flag, while the on-screen zoom buttons are always hidden.
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setSupportZoom(webDrivenView.isWebViewZoomAllowed());
        settings.setBuiltInZoomControls(webDrivenView.isWebViewZoomAllowed());
        settings.setDisplayZoomControls(false);
        settings.setMediaPlaybackRequiresUserGesture(webDrivenView.isWebViewMediaPlaybackRequiresUserGesture());
        settings.setSupportMultipleWindows(webDrivenView.allowToOpenNewWindow());
        webView.setHorizontalScrollBarEnabled(webDrivenView.isWebViewHScrollVisible());
        webView.setVerticalScrollBarEnabled(webDrivenView.isWebViewVScrollVisible());
        webView.setBackgroundColor(webDrivenView.webViewBackgroundColor());
        webView.setOverScrollMode(webDrivenView.webViewOverscrollMode());
        webView.setWebViewClient(createWebViewClient());
        webView.setWebChromeClient(createChromeClient());
        WebDrivenSubscription sub = webDrivenView.subscription();
        // The bridge is added only when the view has a subscription; without one, the page has no
        // JS_INTERFACE_NAME object to call.
        if (sub != null) {
            webView.addJavascriptInterface(sub.createJsBridge(), WebDrivenSubscription.JS_INTERFACE_NAME);
        }
    }

    public WebViewClient createWebViewClient() {
        return new ProcessorWebViewClient();
    }

    public WebChromeClient createChromeClient() {
        return new BaseChromeClient(processorLogger()) {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // A progress of 100 is turned into null, so a complete load takes the same path as
                // a finished one. For example, 40 shows the sign and sets the bar to 40, and 100
                // hides the sign and text and shows the WebView.
                onLoadProgress(newProgress < 100 ? newProgress : null);
            }
        };
    }

    /** Loads a prepared page into the view's WebView. */
    public void load(WebDrivenEvent event) {
        WebView webView = webDrivenView.webView();
        // The WebView check comes first, so with no WebView even an empty URL is dropped without
        // telling the view.
        if (webView == null) {
            return;
        }
        if (event == null || event.url == null || event.url.isEmpty()) {
            webDrivenView.onAttemptToLoadEmptyURL();
            return;
        }
        // Clearing m_page before loading lets page() report null until this load finishes.
        // Progress 0 shows the loading sign at once, before the chrome client reports anything.
        m_page = null;
        onLoadProgress(0);
        webView.loadUrl(event.url, extraHeaders);
    }

    public void refresh() {
        WebView webView = webDrivenView.webView();
        if (webView != null) {
            m_page = null;
            webView.reload();
        }
    }

    /** Progress of the page load in percent; null when loading has finished. */
    public void onLoadProgress(Integer progress) {
        if (progress == null) {
            BaseUIUtil.setVisibleOrGone(webDrivenView.loadingSign(), false);
            BaseUIUtil.setVisibleOrGone(webDrivenView.loadingText(), false);
            BaseUIUtil.setVisibleOrGone(webDrivenView.webView(), true);
        } else {
            // The loading text and the WebView's visibility are left as they are while progress
            // arrives; only the finished state changes them.
            BaseUIUtil.setVisibleOrGone(webDrivenView.loadingSign(), true);
            if (webDrivenView.loadingProgressBar() != null) {
                webDrivenView.loadingProgressBar().setProgress(progress);
            }
        }
    }

    /** Value of a page variable the web app asks for; "undefined" when unknown. */
    public String readJsValue(String name) {
        return "undefined";
    }

    public class ProcessorWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            WebDrivenSubscription.setLoading(true, webDrivenView);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The title is read when the page finishes. The loading sign is hidden and the loaded
            // flag is set before the view is asked for its handshake.
            m_page = new WebAppPage(url, view.getTitle());
            onLoadProgress(null);
            WebDrivenSubscription.setWebAppLoaded(true, webDrivenView);
            webDrivenView.sendHandshakeIfNeeded();
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Only main-frame failures, or a missing request, change the loading state, so a
            // failing image or script leaves the page shown. With no error object, code 0 and a
            // null description are passed.
            if (request == null || request.isForMainFrame()) {
                WebDrivenView.updateLoadingState(error != null ? error.getErrorCode() : 0,
                        error != null ? String.valueOf(error.getDescription()) : null, webDrivenView);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            // The view's answer is returned as is: true stops the WebView from navigating, and
            // false lets it load the URL itself.
            return webDrivenView.openUrl(url);
        }
    }
}
