/*
 * Shows HTML in a dialog with a close button and its own link handling, and computes a window
 * height of 70% of the display. The constructor inflates the web view layout. If that throws, it
 * falls back to a layout whose button opens the store page for the WebView package, and it skips
 * all web view setup. create simply calls the constructor.
 */
package zenralio.shared.fyi;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import zenralio.shared.app.ActivityDialog;
import zenralio.shared.app.AppContext;
import zenralio.shared.util.BaseUIUtil;
import zenralio.shared.util.WebHtmlUtil;

import accountdialog.ActivityLauncher;

import app.resources.ids.LayoutIds;
import app.resources.ids.ViewIds;

import utils.BaseSettingsHelper;
import utils.Logger;

public class WebViewDialog extends ActivityDialog {

    public ViewGroup rootView;

    public Button closeButton;
    public WebView webView;
    public WebViewDialog(Context context, String html) {
        super(context);

        // Stays true only when the main layout inflates. It gates every step that touches
        // closeButton or webView, which stay null in the fallback.
        boolean canInitView = true;
        try {
            this.rootView = (ViewGroup) getLayoutInflater().inflate(LayoutIds.fyi_web_view_dialog, null);
        } catch (Exception e) {
            Logger.exception("Unable to initialize webview", e);
            canInitView = false;
            rootView = (ViewGroup) getLayoutInflater().inflate(LayoutIds.webview_unavailable_dialog, null);
            Button updateBtn = rootView.findViewById(ViewIds.update_webview_button);
            updateBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = BaseUIUtil.getStoreUrl("com.google.android.webview");
                    AppContext.instance().openExternalUrl(url, false);
                }
            });
        }

        setView(rootView);
        setCanceledOnTouchOutside(false);

        final double height = 0.7;
        DisplayMetrics rect = BaseUIUtil.getContextDisplayMetrics(context);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Example: a display 2000 pixels tall gives 2000 * 0.7 = 1400 pixels, truncated by the int
        // cast.
        lp.height = (int) (rect.heightPixels * height);

        if (canInitView) {
            closeButton = rootView.findViewById(ViewIds.close_button);
            webView = rootView.findViewById(ViewIds.web_view);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            // configureWebView reads the webView field, so it has to run after the findViewById
            // above.
            configureWebView();

            WebHtmlUtil.loadBase64Html(webView, html);

            BaseUIUtil.sizeDialog(this);
        }
    }

    public static WebViewDialog create(Activity activity, String html) {
        return new WebViewDialog(activity, html);
    }

    public final void configureWebView() {
        WebSettings webSettings = webView.getSettings();
        // Serves cached resources even when they have expired, and goes to the network only when
        // there is no cached copy.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setJavaScriptEnabled(true);
        // Handled URLs go to ActivityLauncher.openUrl, whose return value tells the WebView
        // whether the load was taken over. Any other URL falls through to the default, which
        // returns false and lets the WebView load it itself.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                if (BaseSettingsHelper.isHandledUrl(url)) {
                    return ActivityLauncher.openUrl(webView.getContext(), url);
                }
                return super.shouldOverrideUrlLoading(view, request);
            }
        });
    }
}
