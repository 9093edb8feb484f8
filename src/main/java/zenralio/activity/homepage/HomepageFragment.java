package zenralio.activity.homepage;

import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import app.bridge.SessionManager;
import app.resources.AndroidResources;

import melneno.WebAppType;

import subscription.HomepageSubscription;

import zenralio.activity.base.IAccountChooserProvider;
import zenralio.activity.crypto.IHomePageNavigationActivity;
import zenralio.activity.main.RootContainerActivity;
import zenralio.activity.melneno.WebDrivenFragment;
import zenralio.activity.melneno.WebDrivenSubscription;
import zenralio.app.R;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.activity.configmenu.PageConfigContext;

/**
 * The homepage root page of the main screen: a hosted web app (HomepageSubscription) shown in
 * RootContainerActivity. The page can be scrolled to one of its sections.
 */
public class HomepageFragment<T extends WebDrivenSubscription> extends WebDrivenFragment<T> implements RootContainerActivity.RootFragment {

    /** Whether the homepage may be shown (the user's session offers it). */
    public static boolean isHomePageAllowed() {
        final SessionManager sessionManager = SessionManager.getInstance();
        return sessionManager != null && sessionManager.isHomepageAvailable();
    }

    @Override
    public WebAppType webappType() {
        return WebAppType.RestApi_SSO_JSI;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T createSubscription(BaseSubscription.SubscriptionKey key, Object... context) {
        return (T) new HomepageSubscription(key);
    }

    @Override
    public String getTitle() {
        return AndroidResources.getString(R.string.shell_tab_home);
    }

    @Override
    public String screenNameForFeedback() {
        return "Homepage";
    }

    /** Asks the page to scroll to the section (the section's action message). */
    public void scrollToSection(IHomePageNavigationActivity.HomepageSection section) {
        if (section != null) {
            sendToWebApp(section.action());
        }
    }

    @Override
    public boolean configItemsPresent() {
        return webAppHasConfigPage();
    }

    @Override
    public List<PageConfigContext> configItemsList() {
        return new ArrayList<>();
    }

    /** Whether the web app has its own configuration page. */
    public boolean webAppHasConfigPage() {
        return false;
    }

    /** Whether the company watermark is shown over the page. */
    public boolean showWaterMark() {
        return true;
    }

    /** Told when the page's WebView is created anew. */
    public void onWebViewInstanceUpdated(WebView newWebViewInstance) {
    }

    /** How the page's account chooser is shown. */
    public IAccountChooserProvider.AccountChoicerMode accountChoicerMode() {
        return IAccountChooserProvider.AccountChoicerMode.DROPDOWN;
    }
}
