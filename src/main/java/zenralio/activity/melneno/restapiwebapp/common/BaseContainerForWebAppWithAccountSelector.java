/*
 * Abstract container fragment that hosts one child web-app fragment in its layout. While that
 * child exists, it forwards most toolbar, menu, dialog, back-press and lifecycle calls to the
 * child, and otherwise falls back to its inherited behaviour. Its AccountSelectorSubscription
 * keeps the selected account and a LiveData flag for account-chooser visibility. Account changes
 * arrive through the listener built in the constructor, which stores the account, passes it to the
 * child and then calls onAccountUpdated. onViewCreatedGuarded gives the forwarding a child to use:
 * it reuses or creates the child, seeds its arguments with the initial account and starts
 * observing chooser visibility.
 */
package zenralio.activity.melneno.restapiwebapp.common;

import account.Account;
import account.AccountSelectionListener;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import zenralio.activity.base.BaseFragment;
import zenralio.activity.base.IAccountChooserProvider;
import zenralio.activity.main.RootContainerActivity;
import zenralio.activity.melneno.WebDrivenFragment;
import zenralio.activity.melneno.restapiwebapp.RestWebAppFragment;
import zenralio.app.R;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.activity.configmenu.ConfigMenuItems;
import zenralio.shared.activity.configmenu.PageConfigContext;
import zenralio.shared.ui.TwsToolbar;
import zenralio.shared.ui.component.AccountChoicerView;
import zenralio.shared.util.WebHtmlUtil;
import zenralio.shared.web.WebAppParams;

import control.AppConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import utils.Logger;
import utils.OptionalValue;

public abstract class BaseContainerForWebAppWithAccountSelector<ChildFragmentType extends WebDrivenFragment>
        extends BaseFragment<BaseContainerForWebAppWithAccountSelector.AccountSelectorSubscription>
        implements ConfigMenuItems, RootContainerActivity.RootFragment, IAccountChooserProvider {

    /**
     * Tag used to find an existing child after recreation, so the child manager doesn't end up
     * holding two web-app fragments.
     */
    public static final String  WEBAPP_FRAGMENT_TAG    = "childWebappFragment";

    /**
     * Null until onViewCreatedGuarded runs; every forwarding method checks it first.
     */
    protected ChildFragmentType m_childFragment;
    private final AccountSelectionListener  m_accountListener;

    public static class AccountSelectorSubscription extends BaseSubscription {

        public Account   selectedAccount;
        /**
         * Starts visible unless the app-wide UI settings hide the chooser.
         */
        public final MutableLiveData<Boolean> accountChooserVisible = new MutableLiveData<>(!AppConfig.instance().uiSettings().accountChooserHidden());

        public AccountSelectorSubscription(BaseSubscription.SubscriptionKey audience) {
            super(audience, true);
        }

        /**
         * The subscription lifecycle hooks are empty; the subscription only holds the account and
         * visibility state.
         */
        @Override
        public void activityStarted(Activity screen) {
        }

        @Override
        public void unsubscribe() {
        }

        @Override
        public void activityStopped(Activity screen) {
        }

        @Override
        public void subscribe() {
        }

        public Account getSelectedAccount() {
            return selectedAccount;
        }

        public final void observeAccountChooser(LifecycleOwner owner, Observer<? super Boolean> observer) {
            accountChooserVisible.observe(owner, observer);
        }

        public void setSelectedAccount(Account account) {
            selectedAccount = account;
        }

        public void setAccountChooserVisible(boolean value) {
            // Compares the requested value with the current one and returns when they match, so
            // observers aren't notified when nothing changes.
            boolean isActive = Logger.booleanOrDefault(accountChooserVisible.getValue(), value);
            if (isActive == value) {
                return;
            }
            // A request to show is still stored as hidden while the UI settings hide the chooser.
            accountChooserVisible.setValue(value && !AppConfig.instance().uiSettings().accountChooserHidden());
        }
    }

    public BaseContainerForWebAppWithAccountSelector() {
        super();

        // Maps the chosen account through supportedAllocation, then updates the subscription, the
        // child and onAccountUpdated in that order; a missing subscription is logged and the child
        // is still updated.
        m_accountListener = (accountId) -> {
            Account account = supportedAllocation(accountId);
            AccountSelectorSubscription s = getSubscription();
            if (s != null) {
                s.setSelectedAccount(account);
            } else {
                Logger.logError("BaseContainerForWebAppWithAccountSelector.m_accountListener" +
                        " can't set new account due subscription is null");
            }

            if (m_childFragment != null) {
                m_childFragment.accountSelected(account);
            }
            onAccountUpdated(account);
        };
    }

    /**
     * Always the single listener built in the constructor, so registering and unregistering use
     * the same object.
     */
    public final AccountSelectionListener accountListener() {
        return m_accountListener;
    }

    public abstract ChildFragmentType createChildWebAppFragment();

    @Override
    public AccountSelectorSubscription createSubscription(BaseSubscription.SubscriptionKey audience, Object... params) {
        return new AccountSelectorSubscription(audience);
    }

    @Override
    public boolean allowGlobalSearch() {
        // Toolbar options follow the child once it exists, and the inherited defaults before that.
        if (m_childFragment != null) {
            return m_childFragment.allowGlobalSearch();
        }
        return super.allowGlobalSearch();
    }

    @Override
    public boolean allowNotificationsOnToolbar() {
        if (m_childFragment != null) {
            return m_childFragment.allowNotificationsOnToolbar();
        }
        return super.allowNotificationsOnToolbar();
    }

    @Override
    public boolean allowThreeDotMenu() {
        if (m_childFragment != null) {
            return m_childFragment.allowThreeDotMenu();
        }
        return super.allowThreeDotMenu();
    }

    /**
     * The default true makes initialAccountValue prefer the app-wide selection over the one the
     * subscription holds.
     */
    public boolean changeAccountInApp() {
        return true;
    }

    @Override
    public void beforeThreeDotMenuAction() {
        if (m_childFragment != null) {
            m_childFragment.beforeThreeDotMenuAction();
        }
    }

    public ChildFragmentType childWebAppFragment() {
        return m_childFragment;
    }

    @Override
    public List<PageConfigContext> configItemsList() {
        // Returns a new list holding the child's items; it is empty when there is no child or the
        // child returns null.
        List<PageConfigContext> baseList = new ArrayList<>();

        List<PageConfigContext> childConfigList = null;
        if (m_childFragment != null) {
            childConfigList = m_childFragment.configItemsList();
        }

        if (childConfigList != null) {
            baseList.addAll(childConfigList);
        }
        return baseList;
    }

    @Override
    public boolean configItemsPresent() {
        // Reports no config items until a child exists.
        return m_childFragment != null && m_childFragment.configItemsPresent();
    }

    @Override
    public void creatorActivity(Activity activity) {
        // The child also receives the creator activity here, in addition to the call made when it
        // is first created.
        super.creatorActivity(activity);
        if (m_childFragment != null) {
            m_childFragment.creatorActivity(activity);
        }
    }

    public List<String> displayRules() {
        // A RestWebAppFragment child supplies its own rules. Any other child falls back to rules
        // parsed from this container's arguments. With no child or no parsed params, the result is
        // null.
        if (m_childFragment instanceof RestWebAppFragment) {
            return ((RestWebAppFragment) m_childFragment).displayRules();
        } else if (m_childFragment != null) {
            WebAppParams params = WebHtmlUtil.getWebAppUrlData(getArguments());
            if (params != null) {
                return params.getDisplayRules();
            }
        }
        return null;
    }

    @Override
    public View findViewById(int resId) {
        // Looks in the container's own views first, then in the child's.
        View view = super.findViewById(resId);
        if (view == null && m_childFragment != null) {
            view = m_childFragment.findViewById(resId);
        }
        return view;
    }

    public int fragmentHolderId() {
        return R.id.web_app_fragment_holder;
    }

    @Override
    public abstract AccountChoicerView getAccountChoicerView();

    public OptionalValue getChildBackPressAction() {
        // Empty when no child exists yet.
        return m_childFragment != null ? m_childFragment.backPressAction() : OptionalValue.empty();
    }

    @Override
    public String getTitle() {
        if (m_childFragment != null) {
            return m_childFragment.getTitle();
        }
        return "";
    }

    public Account initialAccountValue() {
        AccountSelectorSubscription s = getSubscription();
        Account wantedAccount = null;
        if (s != null) {
            wantedAccount = s.getSelectedAccount();
        }

        Account selectedAccount = AppConfig.instance().selectedAccount();
        // With changeAccountInApp true, an app-wide selection that differs by reference from the
        // subscription's wins: subscription A with global B gives B, and a null subscription
        // account with global B also gives B. Otherwise the subscription's account is used, and
        // the global one only when that is null.
        if (changeAccountInApp() && selectedAccount != wantedAccount) {
            return selectedAccount;
        }

        if (wantedAccount != null) {
            return wantedAccount;
        }
        return selectedAccount;
    }

    @Override
    public boolean isNavigationRoot() {
        return m_childFragment != null ? m_childFragment.isNavigationRoot() : RootContainerActivity.RootFragment.super.isNavigationRoot();
    }

    @Override
    public boolean isPrivacyModeToggleEnabled() {
        return m_childFragment != null ? m_childFragment.isPrivacyModeToggleEnabled() : RootContainerActivity.RootFragment.super.isPrivacyModeToggleEnabled();
    }

    public int layout() {
        return R.layout.imp_dashboard;
    }

    @Override
    public TwsToolbar.NavDefaultDrawable navigationType(TwsToolbar toolbar) {
        if (m_childFragment != null) {
            return m_childFragment.navigationType(toolbar);
        }
        return super.navigationType(toolbar);
    }

    public void onAccountUpdated(Account account) {
    }

    @Override
    public void onActivityResultGuarded(int requestCode, int resultCode, Intent data) {
        super.onActivityResultGuarded(requestCode, resultCode, data);
        // Both this fragment and the child see each activity result, the base handling first.
        if (m_childFragment != null) {
            m_childFragment.onActivityResultGuarded(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back presses go to the child when present, else to the RootFragment default.
        return m_childFragment != null ? m_childFragment.onBackPressed() : RootContainerActivity.RootFragment.super.onBackPressed();
    }

    @Override
    public Dialog onCreateDialog(int id, Bundle args, Activity activity) {
        if (m_childFragment != null) {
            return m_childFragment.onCreateDialog(id, args, activity);
        }
        return super.onCreateDialog(id, args, activity);
    }

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        getOrCreateSubscription();
    }

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = rootView();
        // Reuses an existing root view instead of inflating a second one.
        if (view == null) {
            view = inflater.inflate(layout(), container, false);
        }
        return view;
    }

    public void onLayoutChanged(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (m_childFragment != null) {
            m_childFragment.onLayoutChanged(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
        }
    }

    @Override
    public Boolean onNavMenuClick(View view) {
        return m_childFragment != null ? m_childFragment.onNavMenuClick(view) : RootContainerActivity.RootFragment.super.onNavMenuClick(view);
    }

    public void onNewIntent(Intent intent) {
        if (m_childFragment != null) {
            m_childFragment.onNewIntent(intent);
        }
    }

    @Override
    public boolean onPrepareDialog(int id, Dialog dialog, Bundle args) {
        if (m_childFragment != null) {
            return m_childFragment.onPrepareDialog(id, dialog, args);
        }
        return super.onPrepareDialog(id, dialog, args);
    }

    public void postOnViewCreatedGuarded(View view, Bundle savedInstanceState) {
    }

    @Override
    public void onViewCreatedGuarded(View view, Bundle savedInstanceState) throws JSONException {
        super.onViewCreatedGuarded(view, savedInstanceState);

        // After recreation the child manager already holds the child, so it is reused by tag; a
        // new one is created and added only when none is found.
        Fragment fragment = getChildFragmentManager().findFragmentByTag(WEBAPP_FRAGMENT_TAG);
        if (fragment != null) {
            m_childFragment = (ChildFragmentType)fragment;
        } else {
            m_childFragment = createChildWebAppFragment();

            m_childFragment.creatorActivity(getActivity());
            // commitNow adds the child synchronously, so it is in place before its arguments are
            // set below.
            getChildFragmentManager().beginTransaction()
                    .add(fragmentHolderId(), m_childFragment, WEBAPP_FRAGMENT_TAG)
                    .commitNowAllowingStateLoss();
        }

        // The child's arguments get the initial account's allocation id, or null when there is no
        // account, plus the changeAccountInApp flag; an existing Bundle is reused so its other
        // keys stay.
        Bundle childFragmentArguments = m_childFragment.getArguments();
        if (childFragmentArguments == null) {
            childFragmentArguments = new Bundle();
        }
        Account selectedAccount = initialAccountValue();
        childFragmentArguments.putString("account.selected.allocation", (selectedAccount != null) ? selectedAccount.allocationId() : null );
        childFragmentArguments.putBoolean("account.app.change", changeAccountInApp());
        m_childFragment.setArguments(childFragmentArguments);

        AccountSelectorSubscription subscription = getOrCreateSubscription();
        // Observing with the view lifecycle owner ties the observer to this view, so a recreated
        // view registers afresh and the old observer is removed with the old view.
        subscription.observeAccountChooser(getViewLifecycleOwner(), (visible) -> {
            showAccountChooserInGUI(visible);
        });

        // The subclass hook runs last, once the child and the observer are in place.
        postOnViewCreatedGuarded(view, savedInstanceState);
    }

    @Override
    public boolean reconfigureIfNeeded(FragmentActivity activity, Bundle savedInstanceState) {
        return m_childFragment != null ? m_childFragment.reconfigureIfNeeded(activity, savedInstanceState) : super.reconfigureIfNeeded(activity, savedInstanceState);
    }

    @Override
    public abstract void showAccountChooserInGUI(boolean show);

    @Override
    public void storagePermissionsChanged(boolean canAccessStorage) {
        if (m_childFragment != null) {
            m_childFragment.storagePermissionsChanged(canAccessStorage);
        } else {
            super.storagePermissionsChanged(canAccessStorage);
        }
    }

    /**
     * Identity by default; the account listener passes every selection through it, so subclasses
     * can map an account before it is stored and forwarded.
     */
    public Account supportedAllocation(Account account) {
        return account;
    }

    @Override
    public boolean supportsBottomSheetConfigMenu() {
        return m_childFragment != null && m_childFragment.supportsBottomSheetConfigMenu();
    }
}
