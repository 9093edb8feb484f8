/*
 * Tax optimizer web app with an account chooser above the web view. accountChoicerMode picks a
 * dropdown, a read-only label or no chooser at all. currentAccount picks the account handed to the
 * subscription. View creation fixes the two visibility flags, either fresh or from saved state,
 * and builds the chooser disabled. The processor enables it after loading settles by running
 * m_enableAccountChoicer, which also resets the close-session dialog state to INITIAL. Back
 * presses follow that dialog state, and m_suppressedBacksCount tracks presses that were swallowed.
 */
package zenralio.activity.melneno.restapiwebapp.taxlot;

import account.Account;
import account.AllocationDataHolder;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import zenralio.activity.base.BoolStrategy;
import zenralio.activity.base.IAccountChooserProvider;
import zenralio.activity.melneno.WebDrivenSubscription;
import zenralio.activity.melneno.WebDrivenView;
import zenralio.activity.melneno.restapiwebapp.RestWebAppFragment;
import zenralio.activity.melneno.restapiwebapp.RestWebAppProcessor;
import zenralio.app.R;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.activity.configmenu.ConfigMenuItems;
import zenralio.shared.ui.component.AccountChoicerHolder;
import zenralio.shared.ui.component.AccountChoicerView;
import zenralio.shared.ui.component.FormattedTextView;
import zenralio.shared.ui.component.PrivacyDisplayMode;
import zenralio.shared.util.BaseUIUtil;
import zenralio.shared.util.WebHtmlUtil;
import zenralio.shared.web.WebAppParams;

import control.AppConfig;
import control.FeatureFlags;

import java.util.List;

import strings.StringUtils;

import utils.PrivacyModeSnackbar;

import melneno.WebAppType;

public class TaxOptimizerWebAppFragment extends RestWebAppFragment<TaxOptimizerWebAppSubscription> implements IAccountChooserProvider, ConfigMenuItems {
    /**
     * Bundle keys that keep the visibility flags across recreation, so the mode computed at first
     * creation survives.
     */
    private static final String ACCOUNT_CHOICER_VIEW_VISIBLE_KEY = "account_choicer_visible";

    private static final String ACCOUNT_LABEL_VISIBLE_KEY = "account_label_visible";

    /**
     * Set in onCreateViewGuarded. At first creation at most one of these two flags is true.
     */
    private boolean m_accountChoicerViewVisible;

    private boolean m_accountLabelVisible;

    /**
     * Host view the chooser is attached to. Set only by setAccountChooser.
     */
    private ViewGroup m_accountChooserContainer;

    /**
     * Non-null once setAccountChooser has built the chooser, which also stops it being built
     * twice.
     */
    private AccountChoicerHolder m_accountChooserAdapter;

    /**
     * Returns null until the chooser holder exists.
     */
    @Override
    public AccountChoicerView getAccountChoicerView() {
        return m_accountChooserAdapter != null ? m_accountChooserAdapter.getChoicer() : null;
    }

    /**
     * Example: with the chooser allowed, a tradeExecId of "E1" gives LABEL and no tradeExecId
     * gives DROPDOWN. When not allowed, the result is HIDE in all cases.
     */
    @Override
    public AccountChoicerMode accountChoicerMode() {
        WebAppParams urlData = WebHtmlUtil.getWebAppUrlData(getArguments());
        boolean hasTradeExec = urlData != null && StringUtils.isNotEmpty(urlData.getTradeExecId());
        final boolean optimizerAllowed = AppConfig.instance().allowAccountChoicer();

        if (optimizerAllowed) {
            return hasTradeExec ? AccountChoicerMode.LABEL : AccountChoicerMode.DROPDOWN;
        } else {
            return AccountChoicerMode.HIDE;
        }
    }

    /**
     * Without an allocation ID, returns the current account if it is an allocation, else the first
     * entry of allocations(2), else null. With an ID, tries the allocation lookup first, then the
     * plain account lookup. Either lookup may yield null.
     */
    private Account currentAccount() {
        WebAppParams urlData = WebHtmlUtil.getWebAppUrlData(getArguments());
        String allocationId = (urlData != null) ? urlData.getAccountAllocationId() : null;
        if (StringUtils.isEmpty(allocationId)) {
            Account currentAccount = AppConfig.instance().currentAccount();
            if (currentAccount != null && currentAccount.isAllocation()) {
                return currentAccount;
            }
            List<Account> allocationAccounts = AllocationDataHolder.allocations(2);
            Account accountToSelect = allocationAccounts.size() > 0 ? allocationAccounts.get(0) : null;
            return accountToSelect != null ? accountToSelect : null;
        } else {
            Account allocation = AllocationDataHolder.findAllocation(allocationId);
            return (allocation == null) ? AllocationDataHolder.findAccount(allocationId) : allocation;
        }
    }

    @Override
    public TaxOptimizerWebAppSubscription newSubscriptionInstance(BaseSubscription.SubscriptionKey key, WebAppParams params) {
        Account account = currentAccount();
        // The boolean tells the subscription whether the account can be changed, which is true
        // only in DROPDOWN mode.
        return new TaxOptimizerWebAppSubscription(key, params, account, accountChoicerMode() == AccountChoicerMode.DROPDOWN);
    }

    @Override
    public WebAppType webappType() {
        return WebAppType.RestApi_SSO;
    }

    @Override
    public RestWebAppProcessor createWebDrivenWebAppProcessor() {
        // Hands the enabling runnable to the processor, which schedules it on the main thread.
        return new TaxOptimizerWebProcessor(
                this,
                m_enableAccountChoicer);
    }

    /**
     * Trace: INITIAL resets the counter and returns NEVER_WITH_FALLBACK. Each REQUESTED press
     * returns NEVER; on the third press in a row the subscription data is dumped and the counter
     * resets. EXIT_ALLOWED resets the counter and returns ALWAYS.
     */
    @Override
    public BoolStrategy backPressActionForLoadedWebApp() {
        TaxOptimizerWebAppSubscription sub = subscription();
        TaxOptimizerWebAppSubscription.CloseSessionDialogState dialogState = sub.getCloseSessionDialogState();

        // Any state other than REQUESTED resets the counter, so only consecutive presses made
        // while REQUESTED are counted.
        if (dialogState != TaxOptimizerWebAppSubscription.CloseSessionDialogState.REQUESTED) {
            m_suppressedBacksCount = 0;
        }
        switch (dialogState) {
            case INITIAL:
                return BoolStrategy.NEVER_WITH_FALLBACK;
            case REQUESTED:
                // more than two swallowed back presses dump the subscription data
                m_suppressedBacksCount++;
                if (m_suppressedBacksCount > 2) {
                    sub.dumpSubscriptionData();
                    m_suppressedBacksCount = 0;
                }
                return BoolStrategy.NEVER;
            case EXIT_ALLOWED:
                return BoolStrategy.ALWAYS;
            default:
                return BoolStrategy.ALWAYS;
        }
    }

    /**
     * Runs on the main looper via the processor's handler. It tolerates a chooser that has not
     * been built, and returns the dialog state to INITIAL.
     */
    private final Runnable m_enableAccountChoicer = () -> {
        AccountChoicerView choicerView = getAccountChoicerView();
        if (choicerView != null) {
            choicerView.setEnabled(true);
        }
        BaseSubscription sub = getSubscription();
        if (sub instanceof TaxOptimizerWebAppSubscription) {
            ((TaxOptimizerWebAppSubscription) sub).setCloseSessionDialogState(TaxOptimizerWebAppSubscription.CloseSessionDialogState.INITIAL);
        }
    };

    @Override
    public int getWebDrivenLayout() {
        return R.layout.web_driven_layout_with_acc_chooser;
    }

    @Override
    public boolean configItemsPresent() {
        return FeatureFlags.configMenuEnabled();
    }

    @Override
    public String loggerName() {
        return "TaxOptimizerWebAppFragment";
    }

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateViewGuarded(inflater, container, savedInstanceState);

        if (savedInstanceState == null) {
            AccountChoicerMode accountChoicerMode = accountChoicerMode();
            m_accountChoicerViewVisible = accountChoicerMode == AccountChoicerMode.DROPDOWN;
            m_accountLabelVisible = accountChoicerMode == AccountChoicerMode.LABEL;
        } else {
            m_accountChoicerViewVisible = savedInstanceState.getBoolean(ACCOUNT_CHOICER_VIEW_VISIBLE_KEY);
            m_accountLabelVisible = savedInstanceState.getBoolean(ACCOUNT_LABEL_VISIBLE_KEY);
        }

        if (accountChoicerContainerVisible()) {
            setAccountChooser(rootView);
            showAccountChooserInGUI(true);
        }

        return rootView;
    }

    @Override
    public void onPauseGuarded() {
        super.onPauseGuarded();
        // Pause is forwarded only if the chooser exists.
        if (m_accountChooserAdapter != null) {
            m_accountChooserAdapter.onPause();
        }
    }

    @Override
    public void onResumeGuarded() {
        super.onResumeGuarded();
        if (m_accountChooserAdapter != null) {
            AccountChoicerView choicerView = getAccountChoicerView();
            if (choicerView != null) {
                choicerView.updateAdapter();
            }
        }
        new PrivacyModeSnackbar().showOnFragment(this, contentView().findViewById(R.id.web_app_container));
    }

    @Override
    public void onSaveInstanceGuarded(Bundle outState) {
        // The flags are written before the base save.
        outState.putBoolean(ACCOUNT_CHOICER_VIEW_VISIBLE_KEY, m_accountChoicerViewVisible);
        outState.putBoolean(ACCOUNT_LABEL_VISIBLE_KEY, m_accountLabelVisible);
        super.onSaveInstanceGuarded(outState);
    }

    /**
     * Returns early if the chooser is already built or there is no web view yet, so a later call
     * can still build it. The chooser starts disabled and is enabled by m_enableAccountChoicer.
     */
    public void setAccountChooser(View rootView) {
        if (m_accountChooserAdapter != null || webView() == null) {
            return;
        }
        m_accountChooserContainer = rootView.findViewById(R.id.account_selector_container);
        m_accountChooserAdapter = AccountChoicerHolder.createWithFlag(getContext(), R.layout.account_selector_general, true, true, null, true);
        final AccountChoicerView accountChoicer = m_accountChooserAdapter.getChoicer();
        if (accountChoicer != null) {
            // Uses the same argument as allocations(2) in currentAccount, so the list matches the
            // account choice.
            accountChoicer.showAllocations(2);
            accountChoicer.changeAccount(false);
            accountChoicer.setEnabled(false);
            accountChoicer.respectPrivacyMode(false);
            accountChoicer.setVisibility(m_accountChoicerViewVisible ? View.VISIBLE : View.GONE);
            View accountChooserRoot = m_accountChooserAdapter.getRoot();
            BaseUIUtil.setVisibleOrGone(BaseUIUtil.findTextView(accountChooserRoot, R.id.watermark_text), showWaterMark());
            FormattedTextView accountLabel = accountChooserRoot.findViewById(R.id.acc_label);
            // The label shows the subscription's selected account, or an empty string when none is
            // selected.
            if (m_accountLabelVisible) {
                BaseSubscription sub = getSubscription();
                if (sub instanceof TaxOptimizerWebAppSubscription) {
                    Account account = ((TaxOptimizerWebAppSubscription) sub).selectedAccount();
                    accountLabel.initPrivacyDisplayMode(PrivacyDisplayMode.NORMAL);
                    accountLabel.setText(account != null ? account.displayName() : "");
                }
            }
            BaseUIUtil.setVisibleOrGone(accountLabel,m_accountLabelVisible);
            // The outer chooser container is shown when either the dropdown or the label is
            // visible.
            BaseUIUtil.setVisibleOrGone(accountChooserRoot.findViewById(R.id.account_chooser_container), m_accountChoicerViewVisible || m_accountLabelVisible);
            m_accountChooserAdapter.attachTo(m_accountChooserContainer);
        } else {
            logger().err(".setAccountChooser account chooser can't be initialized");
        }
    }

    @Override
    public void showAccountChooserInGUI(boolean show) {
        if (activity() != null) {
            BaseUIUtil.setVisibleOrGone(m_accountChooserContainer, show && accountChoicerContainerVisible());
        } else {
            logger().err(".showAccountChooserInGUI can't hide/show account chooser. Activity destroyed");
        }
    }

    /**
     * Static nested class, so it holds the runnable rather than a direct reference to the
     * fragment.
     */
    public static class TaxOptimizerWebProcessor extends RestWebAppProcessor {

        public TaxOptimizerWebProcessor(WebDrivenView view, Runnable enableAccountChooser) {
            super(view);
            m_enableAccountChooser = enableAccountChooser;
        }

        /**
         * Main-looper handler, so the runnable touches views on the UI thread.
         */
        private final Handler m_handler = new Handler(Looper.getMainLooper());
        private final Runnable m_enableAccountChooser;

        @Override
        public String loggerName2() {
            return "TaxOptimizerWebAppFragment.WebProcessor";
        }

        @Override
        public void onLoadProgress(Integer progress) {
            // Every progress report cancels any pending enable first. The chooser therefore turns
            // on only if 1500 ms pass after a null report with no further report.
            m_handler.removeCallbacks(m_enableAccountChooser);
            // the account chooser is enabled shortly after loading has finished
            if (progress == null) {
                m_handler.postDelayed(m_enableAccountChooser, 1500L);
            }
            super.onLoadProgress(progress);
        }

        @Override
        public String readJsValue(final String name) {
            if (webDrivenView != null) {
                WebDrivenSubscription sub = webDrivenView.subscription();
                if (sub != null) {
                    return sub.jsValue(name);
                }
            }
            return "undefined";
        }
    }

    /**
     * Number of back presses in a row swallowed while the dialog is REQUESTED. It resets at three,
     * or on any other state.
     */
    private int m_suppressedBacksCount = 0;
}
