package zenralio.activity.melneno;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import zenralio.activity.base.BaseFragment;
import zenralio.activity.base.BoolStrategy;
import zenralio.activity.melneno.restapiwebapp.RestWebAppProcessor;
import zenralio.app.R;
import zenralio.shared.activity.configmenu.ConfigMenuItems;
import zenralio.shared.web.WebAppParams;

import utils.OptionalValue;

import account.Account;

import melneno.WebAppType;
import melneno.WebDrivenEvent;

/**
 * Fragment showing one hosted web app: a WebView driven by a {@link RestWebAppProcessor}, the
 * loading sign and text, and the web app's subscription, which prepares the page and handles the
 * page's messages. The init data (title, URL, SSO choice) comes with the activity's intent under
 * {@link #WEBAPP_INIT_DATA} or with the fragment's arguments.
 */
public abstract class WebDrivenFragment<T extends WebDrivenSubscription> extends BaseFragment<T> implements WebDrivenView, ConfigMenuItems, zenralio.activity.main.RootContainerActivity.RootFragment {

    /** Extra/argument key of the web app's init data (WebAppParams). */
    public static final String WEBAPP_INIT_DATA = "zenralio.activity.webapp.url.data";

    /** A screen that shows the web app in a bottom sheet and can close the sheet. */
    public interface WebAppBottomSheetHost {
        void dismissWebAppBottomSheet();
    }

    private WebView m_webView;
    private View m_contentView;
    private View m_loadingSign;
    private TextView m_loadingText;
    private ProgressBar m_loadingProgressBar;
    private RestWebAppProcessor m_processor;
    private WebAppParams m_initData;

    @Override
    public abstract WebAppType webappType();

    public int getWebDrivenLayout() {
        return R.layout.web_driven_layout;
    }

    /** Title of the web app; null keeps the title the activity set. */
    public String getTitle() {
        return null;
    }

    public T subscription() {
        return getSubscription();
    }

    @Override
    public Activity activity() {
        return getActivity();
    }

    // ---------------------------------------------------------------- init data

    /** Reads the init data from the arguments, else from the activity's intent. */
    public void loadInitData() {
        if (m_initData == null) {
            m_initData = readInitData(getArguments());
            if (m_initData == null && getActivity() != null && getActivity().getIntent() != null) {
                m_initData = readInitData(getActivity().getIntent().getExtras());
            }
            final String conidEx = getArguments() != null ? getArguments().getString("zenralio.activity.conidExchange") : null;
            if (m_initData == null && conidEx != null) {
                // a page for a contract (e.g. the chart web app): its address names the contract
                m_initData = new WebAppParams().setConidExStr(conidEx).setConid(app.contracts2.ConidEx.parseConid(conidEx));
            }
        }
    }

    @Override
    public WebAppParams webappInitData() {
        loadInitData();
        return m_initData;
    }

    @SuppressWarnings("deprecation")
    private static WebAppParams readInitData(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? bundle.getParcelable(WEBAPP_INIT_DATA, WebAppParams.class)
                : (WebAppParams) bundle.getParcelable(WEBAPP_INIT_DATA);
    }

    // ---------------------------------------------------------------- lifecycle

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) throws JSONException {
        super.onCreateGuarded(savedInstanceState);
        getOrCreateSubscription();
    }

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        m_contentView = inflater.inflate(getWebDrivenLayout(), container, false);
        m_webView = m_contentView.findViewById(R.id.web_view);
        m_loadingSign = m_contentView.findViewById(R.id.loading_sign);
        m_loadingText = m_contentView.findViewById(R.id.loading_text);
        m_loadingProgressBar = m_contentView.findViewById(R.id.loading_progress);
        return m_contentView;
    }

    @Override
    public void onViewCreatedGuarded(View view, Bundle savedInstanceState) throws JSONException {
        super.onViewCreatedGuarded(view, savedInstanceState);
        m_processor = createWebDrivenWebAppProcessor();
        T subscription = subscription();
        if (m_webView != null) {
            m_processor.setupWebView(m_webView);
            if (!focusable()) {
                m_webView.setFocusable(false);
                m_webView.setFocusableInTouchMode(false);
            }
        }
        if (webappType() != null && webappType().hideContainer() && m_contentView != null) {
            // shown by the subscription once the page's content is ready (onContentReady)
            m_contentView.setVisibility(View.GONE);
        }
        if (subscription != null) {
            subscription.attachCallbacks(this);
            subscription.startOrShow();
        }
    }

    /** Whether the web app follows the account chosen in the app (its page reads the account). */
    public boolean supportsAccountChange() {
        return false;
    }

    /** Whether the WebView takes the focus (sections inside a scrolling screen don't). */
    public boolean focusable() {
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        T subscription = subscription();
        if (subscription != null) {
            subscription.onStartSubscription();
        }
    }

    @Override
    public void onStop() {
        T subscription = subscription();
        if (subscription != null) {
            subscription.onFragmentStopped();
        }
        super.onStop();
    }

    @Override
    public void onDestroyViewGuarded() {
        T subscription = subscription();
        if (subscription != null) {
            subscription.onFragmentRemoved(this);
            subscription.detachCallbacks(this);
        }
        if (m_webView != null) {
            m_webView.destroy();
            m_webView = null;
        }
        super.onDestroyViewGuarded();
    }

    public RestWebAppProcessor createWebDrivenWebAppProcessor() {
        return new RestWebAppProcessor(this);
    }

    // ---------------------------------------------------------------- navigation

    /**
     * How back is handled once the page is loaded: ALWAYS lets it leave the web app (after the
     * WebView's own history), NEVER swallows it (the page is deciding), NEVER_WITH_FALLBACK hands
     * it to the page, which answers with its own message.
     */
    public BoolStrategy backPressActionForLoadedWebApp() {
        return BoolStrategy.ALWAYS;
    }

    /** The back strategy of the loaded page; empty while no page is loaded. */
    public OptionalValue backPressAction() {
        return pageLoaded() ? OptionalValue.of(backPressActionForLoadedWebApp()) : OptionalValue.empty();
    }

    /**
     * Back inside the web app, by the loaded page's strategy: to the page, swallowed, or to the
     * previous page of its WebView. False lets the activity close.
     */
    public boolean onBackPressed() {
        T subscription = subscription();
        if (subscription != null && pageLoaded()) {
            BoolStrategy strategy = backPressActionForLoadedWebApp();
            if (strategy.allowsFallback()) {
                return sendBackPressToWebApp() != null;
            }
            if (!strategy.allows()) {
                return true;
            }
        }
        WebView webView = m_webView;
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /** Sends the subscription's back message to the page; returns it, or null when none was sent. */
    public BackPressMessage sendBackPressToWebApp() {
        T subscription = subscription();
        return subscription != null ? subscription.sendBackPressToWebApp() : null;
    }

    /** Whether the simulated-trading watermark shows over the web app. */
    public boolean showWaterMark() {
        return false;
    }

    /** Starts the toolbar's search for this web app; false: it has no search. */
    public boolean startSearch(Activity activity) {
        return false;
    }

    /** Whether the nav-menu (toolbar navigation) button closes the web app. */
    public boolean closeOnNavMenuClick() {
        return false;
    }

    /** null: nothing to do; false: default nav-menu handling; true: close the web app. */
    public Boolean onNavMenuClick(View view) {
        return closeOnNavMenuClick();
    }

    public boolean isNavigationRoot() {
        // a page of the main container is a root page (its navigation icon opens the drawer)
        return getActivity() instanceof zenralio.activity.main.RootContainerActivity;
    }

    /** Whether the web app adds items to the page configuration menu: when it has a configuration page. */
    public boolean configItemsPresent() {
        return webAppHasConfigPage();
    }

    /** Whether the web app has its own configuration page. */
    public boolean webAppHasConfigPage() {
        return false;
    }

    /** The web app's configuration page opened or closed: the config icon follows. */
    public void onConfigureMenu(ConfigMenuModel configMenuModel) {
        showHidePageConfigurationIcon();
    }

    /** Scrolls the page back to its top. */
    public void scrollToTopInternal() {
        if (m_webView != null) {
            m_webView.scrollTo(0, 0);
        }
    }

    /** Shows the toolbar's page configuration icon while the web app has config items, else hides it. */
    public void showHidePageConfigurationIcon() {
        zenralio.activity.base.ToolbarHost toolbar = twsToolbarAccessor();
        if (toolbar != null) {
            for (View icon : toolbar.findViewInToolbar(app.resources.ids.ViewIds.pageConfigIcon)) {
                zenralio.shared.ui.component.VerticalEllipsisForConfig.showHidePageConfigurationIcon(configItemsPresent(), icon);
            }
        }
    }

    /** Whether the trade launchpad of the impact UI is offered over this web app. */
    public boolean enableImpactTradeLaunchpad() {
        return true;
    }

    /** Whether the web app itself hides sensitive values in privacy mode. */
    public boolean privacyModeSupport() {
        return false;
    }

    /** Whether the privacy-mode toggle is offered while this web app is shown. */
    public boolean isPrivacyModeToggleEnabled() {
        return true;
    }

    /** The hosting container's account selection changed. */
    public void accountSelected(Account account) {
    }

    /** The hosting container's layout changed (arguments as View.OnLayoutChangeListener). */
    public void onLayoutChanged(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
    }

    public void onNewIntent(Intent intent) {
    }

    // ---------------------------------------------------------------- WebDrivenView

    @Override
    public View contentView() {
        return m_contentView;
    }

    @Override
    public boolean isWebViewZoomAllowed() {
        return false;
    }

    @Override
    public void loadWebViewData(WebDrivenEvent webEvent) {
        if (m_processor != null) {
            m_processor.load(webEvent);
        }
    }

    @Override
    public ProgressBar loadingProgressBar() {
        return m_loadingProgressBar;
    }

    @Override
    public View loadingSign() {
        return m_loadingSign;
    }

    @Override
    public TextView loadingText() {
        return m_loadingText;
    }

    @Override
    public void onWebappReady(String source, Integer height) {
        if (m_processor != null && height != null) {
            m_processor.onWebViewHeight(height);
        }
        T subscription = subscription();
        if (subscription != null) {
            subscription.onWebAppReady();
        }
    }

    /**
     * Links with a scheme other than http(s) open in the app that handles them (true); web links
     * stay in the WebView (false).
     */
    @Override
    public boolean openUrl(String wUrl) {
        Uri uri = Uri.parse(wUrl);
        String scheme = uri.getScheme();
        if (scheme != null && !"http".equals(scheme) && !"https".equals(scheme) && !"javascript".equals(scheme)) {
            Activity activity = getActivityIfSafe();
            if (activity != null) {
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    return true;
                } catch (RuntimeException e) {
                    logger().err(".openUrl: no app for " + wUrl, e);
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean pageLoaded() {
        // loaded once the WebView finished the page, or once the page said it is ready
        final T subscription = subscription();
        return (m_processor != null && m_processor.page() != null) || (subscription != null && subscription.isReady());
    }

    @Override
    public WebView renewWebView() {
        return m_webView;
    }

    @Override
    public void sendHandshakeIfNeeded() {
    }

    @Override
    public void sendHttpResponseToWebApp(String msg) {
        sendToWebApp(msg);
    }

    /** Hands a message to the page's receiveFromNativeApp function, if it has one. */
    @Override
    public boolean sendToWebApp(String msg) {
        WebView webView = m_webView;
        if (webView == null) {
            return false;
        }
        webView.evaluateJavascript("window.receiveFromNativeApp && window.receiveFromNativeApp(" + JSONObject.quote(msg) + ");", null);
        return true;
    }

    @Override
    public RestWebAppProcessor webAppProcessor() {
        return m_processor;
    }

    @Override
    public WebView webView() {
        return m_webView;
    }
}
