/*
 * Hosts a single quotes fragment and routes most behaviour to it: config items, quotes adapter,
 * page tracker, subscription, search and title all come from fragment(). Whether the page is a
 * navigation root comes from openInRoot() and decides both the toolbar back setup and what the nav
 * menu button does. Activity results are filtered before the fragment sees them, while the base
 * class receives them all.
 */
package zenralio.activity.quotes;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import zenralio.activity.base.BaseActivityLogic;
import zenralio.activity.base.BaseSingleFragmentActivity;
import zenralio.activity.base.CollapseManager;
import zenralio.activity.base.DefaultActivityLogic;
import zenralio.activity.base.Describable;
import zenralio.activity.base.NavigationRootAware;
import zenralio.app.R;
import zenralio.shared.activity.configmenu.PageConfigContext;
import zenralio.shared.util.BaseUIUtil;

import control.AppConfig;

import java.util.List;

import quotemodel.IQuotesAdapter;
import quotemodel.PageTracker;
import quotemodel.QuotesAdapterHolder;
import zenralio.activity.quotes.QuotesSubscription;

import description.ActivityDescription;

import utils.Logger;

public class QuotesActivity
    extends BaseSingleFragmentActivity<BaseRegularQuotesFragment>
    implements Describable,
               QuotesAdapterHolder,
               NavigationRootAware
{
    // BaseSingleFragmentActivity overriding
    @Override public BaseRegularQuotesFragment createFragment() {
        // The concrete QuotesFragment is returned under the BaseRegularQuotesFragment type the
        // base class expects, and copying the extras lets it read what the launching intent
        // carried.
        QuotesFragment fragment = new QuotesFragment();
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }

    // BaseSingleFragmentActivity overriding
    @Override public List<PageConfigContext> configItemsList() {
        return fragment().configItemsList();
    }

    @Override
    public BaseActivityLogic createBaseActivityLogic(
            BaseActivityLogic.ActivityHost activity)
    {
        // The activity logic's import-dialog decision is simply the boolean returned by the
        // fragment's displayImportDialogIfNeeded.
        return new DefaultActivityLogic(activity) {
            @Override
            public boolean shouldShowImportDialog() {
                return fragment().displayImportDialogIfNeeded();
            }
        };
    }

    @Override public int customTitleLayoutId() {
        return R.layout.window_title_privacy_3dot;
    }

    @Override public IQuotesAdapter getIQuotesAdapter() {
        return fragment().getIQuotesAdapter();
    }

    @Override public ActivityDescription description() {
        return new ActivityDescription(QuotesActivity.class);
    }

    @Override public boolean isNavigationRoot() { return openInRoot(); }

    @Override public boolean isTransparent() { return true; }

    @Override public void onActivityResultGuarded(int requestCode,
                                             int resultCode,
                                             Intent data) {
        // A result reaches the fragment only with non-null data, RESULT_OK, no collapse in
        // progress and zero upper 16 bits in the request code: 5 passes, while 0x10005 shifts to 1
        // and any negative code shifts to -1, so both are skipped.
        if ( AppConfig.isLogEnabled() )
            Logger.info("QuotesActivity.onActivityResult() requestCode="+requestCode+
                "; resultCode="+resultCode+"; data="+data);
        // only results of requests started by the activity itself (no fragment index in the upper bits)
        if ( data != null && 
                resultCode == RESULT_OK &&
                (requestCode>>16)==0 &&
                !CollapseManager.getInstance().isCollapsing() )
            fragment().setActivityResult(requestCode,resultCode,data);
        // Runs whether or not the fragment was given the result.
        super.onActivityResultGuarded(requestCode, resultCode, data);
    }

    @Override public void onCreateGuarded(Bundle savedInstanceState) {
        super.onCreateGuarded(savedInstanceState);
        // The toolbar navigation setup follows isNavigationRoot, the same flag onNavMenuClick
        // uses.
        BaseUIUtil.setNavigationBack(getTwsToolbar(),isNavigationRoot());
    }

    @Override public void onNavMenuClick(View view) {
        // On a root page the inherited menu handling runs; otherwise the button acts as back.
        if ( isNavigationRoot() )
            super.onNavMenuClick(view);
        else
            onBackPressed();
    }

    @Override public void onNoPaperAccountDisclaimerDialogNeeded(BaseActivityLogic activity) {
        Logger.debug("onNoPaperAccountDisclaimerDialogNeeded()");
        // Base disclaimer handling is skipped whenever the fragment's import-dialog check returns
        // true.
        if ( !fragment().displayImportDialogIfNeeded() )
            super.onNoPaperAccountDisclaimerDialogNeeded(activity);
    }

    @Override public void onResumeGuarded() {
        super.onResumeGuarded();
        // The title is reapplied on every resume from the fragment's current getTitle value.
        setTitle(fragment().getTitle());
    }

    @Override public PageTracker pageTracker() {
        return fragment().pageTracker();
    }

    @Override public QuotesSubscription quotesSubscription() {
        return fragment().quotesSubscription();
    }

    @Override public void startSearch() {
        fragment().startSearch(this);
    }

    @Override public boolean supportsTheming() {
        return true;
    }

    @Override public boolean supportsTooltips() {
        return true;
    }

    @Override public boolean supportsWideScreen() {
        return true;
    }
}
