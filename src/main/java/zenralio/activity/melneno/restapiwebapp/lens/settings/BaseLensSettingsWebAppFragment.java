/*
 * Base fragment for lens settings web apps. It always uses the RestApi_SSO web app type and looks
 * up the current lens from the code name in the init data. It builds the title from the
 * subscription's title, then the lens's settings title, and otherwise an empty string.
 */
package zenralio.activity.melneno.restapiwebapp.lens.settings;

import zenralio.activity.base.ToolbarHost;
import zenralio.activity.melneno.restapiwebapp.RestWebAppFragment;
import zenralio.shared.web.Lens;

import app.settings.SettingsSubscription;

import melneno.WebAppType;

public abstract class BaseLensSettingsWebAppFragment<SubsT extends SettingsSubscription> extends RestWebAppFragment<SubsT> {

    @Override
    public WebAppType webappType() {
        return WebAppType.RestApi_SSO;
    }

    public Lens getCurrentLens(){
        return Lens.byCodeName(webappInitData().getLensCodeName());
    }

    @Override
    public String getTitle() {
        SettingsSubscription subs = getSubscription();
        String title = (subs != null ? subs.getTitle() : null);
        Lens lens = getCurrentLens();
        // For example, with no subscription and a code name that matches no lens, the title is "".
        return title == null ? (lens != null ? lens.settingsTitle() : "") : title;
    }

    public void setupTitle(String title) {
        ToolbarHost toolbarHost = twsToolbarAccessor();
        // Without a toolbar host the title is silently left unchanged.
        if (toolbarHost != null) toolbarHost.setTitle(title, getTitleView());
    }
}
