/*
 * Hosts a single MtaFragment and hands back presses, search and navigateAway requests to that
 * fragment's navigateAway, so the fragment decides when the navigation actually proceeds.
 */
package zenralio.activity.mta;

import android.view.View;

import zenralio.activity.base.BaseSingleFragmentActivity;
import zenralio.activity.base.NavigationRootAware;
import zenralio.app.R;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.util.SelectContractIntents;

import navigation.NavigateAwayHost;

public class MtaActivity extends BaseSingleFragmentActivity<MtaFragment> implements NavigateAwayHost, NavigationRootAware {
    @Override
    public MtaFragment createFragment() {
        MtaFragment f = new MtaFragment();
        // The fragment receives the launching intent's extras as its arguments, so whatever the
        // caller put in the intent reaches it.
        f.setArguments(getIntent().getExtras());
        return f;
    }

    @Override
    public int customTitleLayoutId() {
        return R.layout.window_title_nofyi_back;
    }

    @Override
    public boolean supportsTheming() {
        return true;
    }

    @Override
    public View.OnClickListener getSearchClickListener() {
        // Search first asks the fragment through navigateAway, and starts the contract-selection
        // intent only when that runnable is run.
        return v -> navigateAway(() -> startActivity(SelectContractIntents.createBaseIntent(MtaActivity.this)));
    }

    @Override
    public BaseSubscription getSubscription() {
        return fragment().getSubscription();
    }

    private MtaFragment mtaFragment() {
        return fragment();
    }

    @Override
    public boolean isNavigationRoot() {
        return openInRoot();
    }

    @Override
    public void onNavMenuClick(View v) {
        // When opened as navigation root, the menu button keeps the base behaviour; otherwise it
        // acts as back, which still passes through the fragment.
        if (openInRoot())
            super.onNavMenuClick(v);
        else
            onBackPressed();
    }

    @Override
    public void onBackPressed() {
        fragment().navigateAway(super::onBackPressed);
    }

    @Override
    public void navigateAway(Runnable r) {
        mtaFragment().navigateAway(r);
    }

}
