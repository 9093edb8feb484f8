/*
 * Abstract homepage fragment on HomepageSubscription with fixed settings: an empty title, a
 * scrolling layout with an account chooser, an ALPHA toolbar, and no config items or watermark.
 * Between resume and pause it keeps one AccountSpinnerHolder per toolbar of the host activity; it
 * builds them on resume and destroys them on pause and on destroy. Vertical scrolls of a
 * nested-scrolling web view are passed to shrinkExpandFab when the host is a
 * TradeLaunchpadActivity.
 */
package zenralio.impact.homepage;

import app.impact.ImpactActivityFeature;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import zenralio.activity.base.BaseActivity;
import zenralio.activity.base.BaseFragmentActivity;
import zenralio.activity.base.IAccountChooserProvider;
import zenralio.activity.base.TradeLaunchpadActivity;
import zenralio.activity.homepage.HomepageFragment;
import zenralio.app.R;
import zenralio.shared.account.oe2.AccountSpinnerHolder;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.activity.configmenu.PageConfigContext;
import zenralio.shared.ui.component.NestedScrollingWebView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;

import subscription.HomepageSubscription;

public abstract class BaseImpactHomepageFragment extends HomepageFragment<HomepageSubscription> {
    /**
     * Filled in onResumeGuarded with one entry per toolbar, and destroyed and emptied on pause and
     * on destroy.
     */
    private final List<AccountSpinnerHolder> m_accountSpinnerHolder = new ArrayList<>();

    /**
     * Destroys each holder before clearing the list, so the onDestroyGuarded call that follows a
     * pause finds an empty list and does nothing.
     */
    private final void destroyAccSpinnerHolder() {
        Iterator iterator = this.m_accountSpinnerHolder.iterator();

        while (iterator.hasNext()) {
            AccountSpinnerHolder holder = (AccountSpinnerHolder) iterator.next();
            holder.destroy();
        }

        this.m_accountSpinnerHolder.clear();
    }

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public int getWebDrivenLayout() {
        return R.layout.scrolling_web_driven_layout_with_acc_chooser;
    }

    @Override
    public String screenNameForFeedback() {
        return "Homepage";
    }

    @Override
    public HomepageSubscription createSubscription(BaseSubscription.SubscriptionKey key, Object... context) {
        return new HomepageSubscription(key);
    }

    @Override
    public BaseFragmentActivity.ToolbarBehavior toolbarBehavior() {
        return BaseFragmentActivity.ToolbarBehavior.ALPHA;
    }

    @Override
    public boolean configItemsPresent() {
        return false;
    }

    @Override
    public List<PageConfigContext> configItemsList() {
        // Returns a new empty list on each call, so changes a caller makes do not carry over.
        return new ArrayList<>();
    }

    @Override
    public boolean webAppHasConfigPage() {
        return false;
    }

    @Override
    public boolean showWaterMark() {
        return false;
    }

    @Override
    public void onResumeGuarded() {
        super.onResumeGuarded();
        // After a pause the list is already empty, so this clear normally drops nothing.
        m_accountSpinnerHolder.clear();
        BaseActivity baseActivity = (BaseActivity) getActivity();
        // getActivity returns null when the fragment is detached, and then no holders are built;
        // the cast assumes the host is a BaseActivity.
        if (baseActivity != null)
            for (Object twsToolbar : baseActivity.getTwsToolbars())
                m_accountSpinnerHolder.add(new AccountSpinnerHolder(baseActivity, (View) twsToolbar));
    }

    @Override
    public void onPauseGuarded() {
        super.onPauseGuarded();
        this.destroyAccSpinnerHolder();
    }

    @Override
    public void onDestroyGuarded() {
        super.onDestroyGuarded();
        this.destroyAccSpinnerHolder();
    }

    @Override
    public void onWebViewInstanceUpdated(WebView newWebViewInstance) {
        if (newWebViewInstance instanceof NestedScrollingWebView) {
            ((NestedScrollingWebView) newWebViewInstance).setOnVerticalScrollChangeListener(vRel -> {
                FragmentActivity a = getActivity();
                if (a instanceof TradeLaunchpadActivity)
                    ((TradeLaunchpadActivity) a).shrinkExpandFab(newWebViewInstance);
            });
        }
    }

    @Override
    public boolean isWebViewHScrollVisible() {
        return false;
    }

    @Override
    public IAccountChooserProvider.AccountChoicerMode accountChoicerMode() {
        return IAccountChooserProvider.AccountChoicerMode.HIDE;
    }

    @Override
    public void onViewCreatedGuarded(View contentView, Bundle bundle) throws JSONException {
        super.onViewCreatedGuarded(contentView, bundle);
        // The account chooser is added to the toolbar once the base view setup has run.
        ImpactActivityFeature.ToolbarPanels.addAccountChooser(this.accessor());
    }
}
