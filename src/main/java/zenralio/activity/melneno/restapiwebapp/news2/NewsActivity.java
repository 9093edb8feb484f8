/*
 * Hosts the news fragment, choosing the Impact or the standard variant by feature flag. The start
 * intent's extras become the fragment's arguments, so the WebAppParams put in by getStartIntent
 * reach the fragment. The hideToolbar display rule makes the window fullscreen, and openInRoot
 * decides both the title layout and whether this screen is a navigation root.
 */
package zenralio.activity.melneno.restapiwebapp.news2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import zenralio.activity.melneno.restapiwebapp.RestWebAppActivity;
import zenralio.app.R;
import zenralio.impact.melneno.restapiwebapp.news2.ImpactNewsFragment;
import zenralio.shared.util.WebHtmlUtil;
import zenralio.shared.web.WebAppOption;
import zenralio.shared.web.WebAppParams;

import control.FeatureFlags;

public class NewsActivity extends RestWebAppActivity<BaseNewsFragment> {

    @Override
    public BaseNewsFragment createFragment() {
        BaseNewsFragment fragment;
        if (FeatureFlags.isImpact()) {
            fragment = new ImpactNewsFragment();
        } else {
            fragment = new NewsFragment();
        }
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }

    /**
     * Only the params go into the intent. The caller must start the activity itself.
     */
    public static Intent getStartIntent(final Context context, final WebAppParams webAppParams) {
        Intent intent = new Intent(context, NewsActivity.class);

        intent.putExtra("zenralio.activity.webapp.url.data", webAppParams);
        return intent;
    }

    @Override
    public int customTitleLayoutId() {
        // At the root, the plain title layout is used. Otherwise the layout variant with a back
        // button is used.
        return openInRoot() ? R.layout.window_title_default : R.layout.window_title_default_back;
    }

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        // The flag is checked before super.onCreateGuarded runs. Missing params mean the screen is
        // not fullscreen.
        WebAppParams params = WebHtmlUtil.getWebAppUrlData(getIntent().getExtras());
        if (params != null && WebAppOption.containsFlag(WebAppOption.hideToolbar, params.getDisplayRules())) {
            this.setFeatureFullscreen();
        }
        super.onCreateGuarded(savedInstanceState);
    }

    @Override
    public void onResumeGuarded() {
        super.onResumeGuarded();
        // Refreshes the toolbar on every resume, after the base resume work.
        refreshToolbar();
    }

    @Override
    public boolean showFeedbackButton() {
        return false;
    }

    @Override
    public boolean enableImpactTradeLaunchpad() {
        return false;
    }

    @Override
    public boolean isNavigationRoot() {
        return openInRoot();
    }
}
