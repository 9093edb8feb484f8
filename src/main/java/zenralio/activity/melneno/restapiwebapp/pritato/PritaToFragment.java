package zenralio.activity.melneno.restapiwebapp.pritato;

import app.pritato.PritaToWebApp;
import zenralio.activity.base.BaseActivity;
import zenralio.activity.melneno.restapiwebapp.RestWebAppFragment;
import zenralio.activity.navmenu.NavMenuController;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.web.WebAppParams;

import melneno.WebAppType;

/** The trade-worldwide page (TRADE_WORLDWIDE web app). */
public class PritaToFragment extends RestWebAppFragment<PritaToWebApp> {

    @Override
    public PritaToWebApp newSubscriptionInstance(BaseSubscription.SubscriptionKey subscriptionKey, WebAppParams webAppParams) {
        return new PritaToWebApp(subscriptionKey, webAppParams);
    }

    @Override
    public WebAppType webappType() {
        return WebAppType.RestApi_SSO;
    }

    /** A root page when shown outside its own activity (in the main screen). */
    @Override
    public boolean isNavigationRoot() {
        return !(getActivity() instanceof PritaToActivity);
    }

    /** Leaves the web app at its navigation root the way the nav menu exits. */
    public void onFinishWebApp() {
        BaseActivity activity = getBaseActivity();
        if (activity != null) {
            NavMenuController.handleExit(activity, activity.navigationDrawer());
        } else {
            logger().err(".onFinishWebApp: no activity");
        }
    }

    @Override
    public String loggerName() {
        return "PritaToFragment";
    }
}
