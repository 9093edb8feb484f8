/*
 * Base fragment for the news web app, where most toolbar and navigation choices depend on two
 * subscription flags: a pending key and the presence of pages. While a key is pending, the toolbar
 * shows a back arrow, back presses are held back, and a nav-menu click does not close the screen.
 * Notifications, the three-dot menu and global search are hidden while a key is pending or pages
 * exist. The title comes from the subscription, or from the subclass's default resource, and is
 * pushed to the toolbar after the view is created. The inner processor sends web links outside the
 * subscription's root URL to an external app.
 */
package zenralio.activity.melneno.restapiwebapp.news2;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentActivity;

import zenralio.activity.base.BaseActivity;
import zenralio.activity.base.BoolStrategy;
import zenralio.activity.base.ToolbarHost;
import zenralio.activity.navmenu.NavMenuController;
import zenralio.activity.melneno.restapiwebapp.RestWebAppFragment;
import zenralio.activity.melneno.restapiwebapp.RestWebAppProcessor;
import zenralio.shared.ui.TwsToolbar;
import zenralio.shared.util.BaseUIUtil;

import control.AppConfig;
import control.FeatureFlags;

import app.news.NewsWebAppSubscription;

import org.json.JSONException;

import app.resources.AndroidResources;

import utils.BaseSettingsHelper;

import melneno.WebAppType;

public abstract class BaseNewsFragment<T extends NewsWebAppSubscription> extends RestWebAppFragment<T> {

    /**
     * String resource ID that getTitle falls back to when there is no subscription or it has no
     * title.
     */
    public abstract int defaultTitleId();

    /**
     * A true result from the base class wins. Otherwise the screen closes only when no key is
     * pending, and it stays open when there is no subscription.
     */
    @Override
    public boolean closeOnNavMenuClick() {
        if (super.closeOnNavMenuClick()) {
            return true;
        }
        NewsWebAppSubscription subscription = (NewsWebAppSubscription) getSubscription();
        if (subscription != null) {
            return !subscription.hasPendingKey();
        }
        return false;
    }

    @Override
    public BoolStrategy backPressActionForLoadedWebApp() {
        NewsWebAppSubscription subscription = (NewsWebAppSubscription) getSubscription();
        // A pending key takes the back press: the page gets the key (getBackPressMessage).
        return subscription != null && subscription.hasPendingKey() ? BoolStrategy.NEVER_WITH_FALLBACK : super.backPressActionForLoadedWebApp();
    }

    @Override
    public WebAppType webappType() {
        return WebAppType.RestApi_SSO;
    }

    /**
     * Needs all four: the global notifications setting, a subscription, no pending key and no
     * pages.
     */
    @Override
    public boolean allowNotificationsOnToolbar() {
        NewsWebAppSubscription subscription = (NewsWebAppSubscription) getSubscription();
        return AppConfig.instance().settings().notificationsEnabled() && subscription != null && !subscription.hasPendingKey() && !subscription.hasPages();
    }

    /**
     * Shows the back arrow while a key is pending, and the toolbar's default icon otherwise,
     * including when there is no subscription.
     */
    @Override
    public TwsToolbar.NavDefaultDrawable navigationType(TwsToolbar twsToolbar) {
        NewsWebAppSubscription subscription = (NewsWebAppSubscription) getSubscription();
        return subscription != null && subscription.hasPendingKey() ? TwsToolbar.NavDefaultDrawable.BACK : twsToolbar.getNavDrawableDefault();
    }

    @Override
    public boolean allowThreeDotMenu() {
        NewsWebAppSubscription subscription = (NewsWebAppSubscription) getSubscription();
        return subscription != null && !subscription.hasPendingKey() && !subscription.hasPages();
    }

    @Override
    public boolean allowGlobalSearch() {
        NewsWebAppSubscription subscription = (NewsWebAppSubscription) getSubscription();
        return subscription != null && !subscription.hasPendingKey() && !subscription.hasPages();
    }

    /**
     * Always false in Impact builds. Otherwise the base class must allow feedback and the
     * subscription must exist and have no pages.
     */
    @Override
    public boolean allowFeedback() {
        NewsWebAppSubscription subscription = (NewsWebAppSubscription) getSubscription();
        return !FeatureFlags.isImpact() && super.allowFeedback() && subscription != null && !subscription().hasPages();
    }

    public void invokeNativeFeedback() {
        // requireActivity throws IllegalStateException when the fragment is not attached, so call
        // this only while attached.
        BaseActivity baseActivity = (BaseActivity)this.requireActivity();
        baseActivity.getOrCreateFeedbackLogic().openFeedback(baseActivity.screenNameForFeedback());
    }

    /**
     * Leaves through the navigation-menu exit path. With no activity it only logs.
     */
    public void onFinishWebApp() {
        BaseActivity baseActivity = getBaseActivity();
        if (baseActivity != null) {
            NavMenuController.handleExit(baseActivity, baseActivity.navigationDrawer());
        } else {
            logger().err(".onFinishWebApp can't send back press due activity is null");
        }
    }

    @Override
    public void onViewCreatedGuarded(View view, Bundle savedInstanceState) throws JSONException {
        super.onViewCreatedGuarded(view, savedInstanceState);
        // Sets the title only after the base view setup has completed.
        updateTitle();
    }

    /**
     * Example: a subscription title of "Markets" returns "Markets". A null subscription or a null
     * title returns the defaultTitleId string. An empty title is not null, so it is returned as it
     * is.
     */
    @Override
    public String getTitle() {
        NewsWebAppSubscription subscription = (NewsWebAppSubscription) getSubscription();
        String newsTitle = (subscription != null) ? subscription.getTitle() : null;
        return (newsTitle == null) ? AndroidResources.getString(defaultTitleId()) : newsTitle;
    }

    public void updateTitle() {
        // Without a toolbar host this does nothing.
        ToolbarHost toolbarHost = twsToolbarAccessor();
        if (toolbarHost != null) {
            toolbarHost.setTitle(getTitle(), getTitleView());
        }
    }

    @Override
    public RestWebAppProcessor createWebDrivenWebAppProcessor() {
        return new Gen2BaseWebAppProcessor(this);
    }

    /**
     * Non-static inner class, so the web client can reach BaseNewsFragment.this for the activity
     * and the subscription.
     */
    class Gen2BaseWebAppProcessor extends RestWebAppProcessor {

        Gen2BaseWebAppProcessor(BaseNewsFragment<?> view) {
            super(view);
        }

        @Override
        public String loggerName2() {
            return "BaseNewsFragment.Gen2BaseWebAppProcessor";
        }

        @Override
        public WebViewClient createWebViewClient() {
            // Overrides only URL loading. All other client behaviour comes from
            // ProcessorWebViewClient.
            return new ProcessorWebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    // Example: an https link that does not start with the root URL goes to
                    // openUrlExternallyNoFlags. If that returns true, the WebView does not load
                    // it.
                    Uri someUrlToExtract = request.getUrl();
                    String scheme = someUrlToExtract.getScheme();
                    FragmentActivity fragmentActivity = BaseNewsFragment.this.getActivityIfSafe();
                    NewsWebAppSubscription subscription = (NewsWebAppSubscription) BaseNewsFragment.this.getSubscription();
                    // links of a matching web scheme are offered to an external app first
                    if ((BaseSettingsHelper.isWebScheme(scheme)
                        || BaseSettingsHelper.isSecureWebScheme(scheme))
                        && subscription != null
                        && !subscription.startsWithRootUrl(someUrlToExtract.toString())) {
                        // Any Throwable from the external open is logged and swallowed, so the
                        // link falls through to the base behaviour below.
                        try {
                            if (BaseUIUtil.openUrlExternallyNoFlags(fragmentActivity, someUrlToExtract, processorLogger())) {
                                return true;
                            }
                        } catch (Throwable e) {
                            processorLogger().err(String.format("failed to open \"%s\" externally", someUrlToExtract), e);
                        }
                    }
                    // Other schemes, URLs inside the root URL, and failed external opens all get
                    // the base behaviour.
                    return super.shouldOverrideUrlLoading(view, request);
                }
            };
        }
    }
}
