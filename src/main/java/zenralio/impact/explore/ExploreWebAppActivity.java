/*
 * Activity hosting an ExploreContainerFragment whose arguments are the launch intent's extras. The
 * same extras decide embedded mode, and embedded mode skips setting the IMPACT root container type
 * and leaves the toolbar height alone. While resumed, it registers an account listener with
 * AppConfig that rebuilds the header on each account change, and it removes that listener on
 * pause. setupHeader takes the title and toolbar behavior from the fragment when one exists, then
 * sets the navigation icon and the toolbar height.
 */
package zenralio.impact.explore;

import account.AccountListenerAdapter;

import android.os.Bundle;
import android.view.ViewGroup;

import app.resources.AndroidResources;

import zenralio.activity.base.BaseActivity;
import zenralio.activity.melneno.restapiwebapp.BaseLeafWebActivityAccountSelectorAware;
import zenralio.app.R;
import zenralio.shared.ui.TwsToolbar;

import control.AppConfig;

public final class ExploreWebAppActivity extends BaseLeafWebActivityAccountSelectorAware<ExploreContainerFragment> {
    /**
     * Kept in a field so that onPause removes the same instance that onResumeGuarded added.
     */
    private final AccountListenerAdapter m_accountListener = new AccountListenerAdapter() {
        @Override
        public void onAccountChanged() {
            setupHeader();
        }
    };

    public final AccountListenerAdapter getM_accountListener() {
        return this.m_accountListener;
    }

    @Override
    public ExploreContainerFragment createFragment() {
        ExploreContainerFragment fragment = new ExploreContainerFragment();
        fragment.setArguments(this.getIntent().getExtras());
        return fragment;
    }

    @Override
    public int customTitleLayoutId() {
        return R.layout.impact_window_title_impact_dashboard;
    }

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        // Non-embedded launches get the IMPACT container type before base creation runs; embedded
        // ones keep whatever the base sets.
        if (!ExploreContainerFragment.Companion.isEmbeddedMode(this.getIntent().getExtras())) {
            this.setRootContainerType(BaseActivity.ContainerType.IMPACT);
        }
        super.onCreateGuarded(savedInstanceState);
    }

    @Override
    public void onPause() {
        AppConfig.instance().removeAccountListener(this.m_accountListener);
        super.onPause();
    }

    @Override
    public void onResumeGuarded() {
        super.onResumeGuarded();
        AppConfig.instance().addAccountListener(this.m_accountListener);
    }

    @Override
    public String screenNameForFeedback() {
        return ExploreContainerFragment.Companion.screenName(this.getIntent().getExtras());
    }

    @Override
    public void setupHeader() {
        ExploreContainerFragment fragment = this.fragment();

        // When fragment() returns null, the title and behaviors are left unchanged and only the
        // toolbar setup runs.
        if (fragment != null) {
            this.setTitle(fragment.getTitle(), fragment.getTitleView());
            this.setBehaviors(fragment.toolbarBehavior(), true);
        }

        TwsToolbar twsToolbarTmp = this.getTwsToolbar();

        if (twsToolbarTmp != null) {
            // A navigation-root activity shows the root navigation icon; any other activity shows
            // a back arrow.
            twsToolbarTmp.setNavigationType(this.isNavigationRoot() ? TwsToolbar.rootNavigationType() : TwsToolbar.NavDefaultDrawable.BACK);

            if (!ExploreContainerFragment.Companion.isEmbeddedMode(this.getIntent().getExtras())) {
                ViewGroup.LayoutParams layoutParams = twsToolbarTmp.getLayoutParams();

                if (layoutParams != null) {
                    layoutParams.height = AndroidResources.getDimensionPixels(R.dimen.abc_action_bar_default_height_material);
                }
            }
        }

        this.setSearchVisibility(8);
    }
}
