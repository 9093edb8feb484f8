/*
 * Balances web-app fragment shown inside BalancesContainerFragment. It runs a BalancesSubscription
 * for its web app, adds account-selector entries to the config menu and delegates account-chooser
 * display to IAccountChooserProvider helpers. The fragment is retained across recreation, so the
 * container can find it again by tag.
 */
package zenralio.activity.melneno.restapiwebapp.balances;

import android.os.Bundle;

import zenralio.activity.base.BaseActivity;
import zenralio.activity.base.BoolStrategy;
import zenralio.activity.base.IAccountChooserProvider;
import zenralio.activity.melneno.restapiwebapp.RestWebAppFragment;
import zenralio.app.R;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.activity.configmenu.ConfigMenuItems;
import zenralio.shared.activity.configmenu.PageConfigContext;
import zenralio.shared.persistent.PersistentSettings;
import zenralio.shared.ui.component.AccountChoicerView;
import zenralio.shared.web.WebAppParams;

import control.FeatureFlags;

import java.util.List;

import org.json.JSONException;

import account.AccountSelector;

import subscriptions.BalancesSubscription;

import melneno.WebAppType;

public class BalancesWebAppFragment extends RestWebAppFragment<BalancesSubscription> implements ConfigMenuItems, IAccountChooserProvider {

    /**
     * Arguments pass through unchanged; the container later adds the selected-account keys to
     * them.
     */
    public static BalancesWebAppFragment getInstance(Bundle args) {
        BalancesWebAppFragment fragment = new BalancesWebAppFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public BoolStrategy backPressActionForLoadedWebApp() {
        return BoolStrategy.ALWAYS;
    }

    @Override
    public boolean closeOnNavMenuClick() {
        return true;
    }

    @Override
    public List<PageConfigContext> configItemsList() {
        // Starts from the inherited items and appends the account-selector entries to the same
        // list.
        List<PageConfigContext> items = super.configItemsList();
        AccountSelector.addConfigItems((BaseActivity)getActivity(), items);
        return items;
    }

    @Override
    public boolean configItemsPresent() {
        // The menu counts as present when either the CONFIG_MENU flag check passes or the
        // persisted setting enables it; either one is enough.
        return FeatureFlags.CONFIG_MENU.isEnabled(true) || PersistentSettings.instance.isConfigMenuEnabled();
    }

    @Override
    public AccountChoicerView getAccountChoicerView() {
        return IAccountChooserProvider.accountChoicerView(this);
    }

    @Override
    public int getWebDrivenLayout() {
        return R.layout.scrolling_web_driven_layout;
    }

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) throws JSONException {
        super.onCreateGuarded(savedInstanceState);
        // Set after the base creation so the instance survives configuration changes and the
        // container's tag lookup finds this same fragment again.
        this.setRetainInstance(true);
    }

    @Override
    public boolean privacyModeSupport() {
        return true;
    }

    @Override
    public BalancesSubscription newSubscriptionInstance(BaseSubscription.SubscriptionKey audience, WebAppParams wa) {
        // Each subscription is built from the audience key and web-app params supplied by the base
        // fragment.
        return new BalancesSubscription(audience, wa);
    }

    @Override
    public void showAccountChooserInGUI(boolean show) {
        IAccountChooserProvider.showAccountChooser(this, show);
    }

    @Override
    public WebAppType webappType() {
        return WebAppType.IServer_AccountSupport_SSO_JSI;
    }
}
