/*
 * Ties a tax optimizer web app session to one account and makes account switches go through a
 * cancel handshake with the page. When the account chooser reports a different account, the
 * chooser is disabled, the choice is kept as requestedAccount and the fragment is asked to send a
 * back press to the web app. The page replies with a "cancel" action. Its data either lets the
 * screen exit, adopts the pending account and reloads, waits, or rolls the chooser back to the
 * current account. Cancel replies that arrive while no activity is available are kept and replayed
 * on the next bind. The account name is masked in logged URLs.
 */
package zenralio.activity.melneno.restapiwebapp.taxlot;

import android.app.Activity;
import android.widget.Toast;

import app.resources.AndroidResources;

import account.Account;
import account.AccountSelectionListener;

import zenralio.activity.base.BaseActivityCallbacks;
import zenralio.activity.base.IAccountChooserProvider;
import zenralio.activity.melneno.BackPressMessage;
import zenralio.activity.melneno.WebDrivenFragment;
import zenralio.activity.melneno.WebDrivenHost;
import zenralio.activity.melneno.restapiwebapp.RestWebAppLoader;
import zenralio.activity.melneno.restapiwebapp.RestWebAppUrlLogic;
import zenralio.activity.melneno.restapiwebapp.RestWebAppSubscription;
import zenralio.app.R;
import zenralio.shared.ui.component.AccountChoicerView;
import zenralio.shared.util.ObfuscationUtil;
import zenralio.shared.web.WebAppParams;

import org.json.JSONException;
import org.json.JSONObject;

import ssoserver.RestWebAppSsoParamsMgr;

import utils.Logger;
import utils.MessageBuilder;
import utils.UrlParamUtil;

import melneno.RestWebAppName;

import strings.StringUtils;

public class TaxOptimizerWebAppSubscription extends RestWebAppSubscription {
    /**
     * Holds the chooser selection waiting for the web app's answer, or null when nothing is
     * pending. onSubscribe and rollbackAccount clear it. processCancelMessage adopts it when exit
     * is allowed.
     */
    public Account requestedAccount;
    public final boolean accountChooserEnabled;
    public final AccountSelectionListener accountListener;
    /**
     * Gates chooser callbacks. onSubscribe sets it from accountChooserEnabled and onUnsubscribe
     * clears it, so selections made while unsubscribed are ignored.
     */
    public boolean allowAccountChangeEvents = false;
    /**
     * Holds a cancel payload that arrived when activity() was null. preBind feeds it back through
     * preProcessCustomSentData and then clears it.
     */
    public JSONObject delayedCancelMessage;
    public CloseSessionDialogState closeSessionDialogState;

    public TaxOptimizerWebAppSubscription(SubscriptionKey key, WebAppParams wp, Account account, boolean accountChooserEnabled) {
        super(key, wp);
        // One listener instance is kept in a final field because the chooser's add and remove
        // calls must receive the same object. A new method reference at each call would be a
        // different object.
        accountListener = this::onAccountChangeRequested;
        setCurrentAccount(account);
        this.accountChooserEnabled = accountChooserEnabled;
    }

    private void onAccountChangeRequested(Account newAccount) {
        if (!allowAccountChangeEvents) {
            return;
        }

        // Reselecting the account already in use does nothing, so no back press is sent to the
        // page.
        if (StringUtils.areEqual(currentAccount(), newAccount)) {
            return;
        }

        // The chooser stays disabled until the page answers. rollbackAccount is the path in this
        // class that enables it again.
        AccountChoicerView accountView = getAccountChoicerView(fragment());
        if (accountView != null) {
            accountView.setEnabled(false);
        }

        requestedAccount = newAccount;
        BaseActivityCallbacks fragment = fragment();
        if (fragment != null) {
            ((WebDrivenFragment) fragment).sendBackPressToWebApp();
        }
    }

    /**
     * Reads the page's "data" object and acts on the exit and wait flags. A payload without "data"
     * is ignored.
     */
    private void processCancelMessage(JSONObject json) {
        JSONObject data = json.optJSONObject("data");
        if (data == null) {
            return;
        }

        // exit true with no pending account leaves the screen as EXIT_ALLOWED. exit true with a
        // pending account that differs from the current one switches to it and reloads. exit true
        // with a pending account equal to the current one does nothing.
        if (data.optBoolean("exit", false)) {
            if (requestedAccount == null) {
                if (Logger.isDebugEnabled()) {
                    Logger.debug("TaxOptimizerWebAppSubscription.preProcessCustomSentData exit allowed. CloseSessionDialogState = EXIT_ALLOWED");
                }

                exitSession(CloseSessionDialogState.EXIT_ALLOWED);
            }
            else if (!StringUtils.areEqual(currentAccount(), requestedAccount)) {
                setCurrentAccount(requestedAccount);

                if (Logger.isDebugEnabled()) {
                    Logger.debug("TaxOptimizerWebAppSubscription.preProcessCustomSentData exit not allowed. Account changing");
                }

                reload();
            }
        } else if (!data.optBoolean("wait", false)) {
            rollbackAccount();
            closeSessionDialogState = CloseSessionDialogState.INITIAL;

            if (Logger.isDebugEnabled()) {
                Logger.debug("TaxOptimizerWebAppSubscription.preProcessCustomSentData account rolled back. CloseSessionDialogState = INITIAL");
            }
        }
    }

    /**
     * Returns null for any fragment that does not implement IAccountChooserProvider, including a
     * null fragment, since instanceof is false for null.
     */
    public final AccountChoicerView getAccountChoicerView(BaseActivityCallbacks fragment) {
        if (fragment instanceof IAccountChooserProvider) {
            IAccountChooserProvider accountChooserProvider = (IAccountChooserProvider)fragment;
            return accountChooserProvider.getAccountChoicerView();
        }

        return null;
    }

    public CloseSessionDialogState getCloseSessionDialogState() {
        return closeSessionDialogState;
    }

    public void setCloseSessionDialogState(CloseSessionDialogState closeSessionDialogState) {
        this.closeSessionDialogState = closeSessionDialogState;
    }

    public void dumpSubscriptionData() {
        // Every line is logged with force set, so the dump is written whatever the debug setting.
        final boolean force = true;
        Logger.log("-------------------- Tax Optimizer subscription data dump start --------------------", force);
        Logger.log("Webapp loading URL: " + (urlLogic != null ? urlLogic.loadingUrl() : "unknown. Logic is unavailable"), force);
        Logger.log("Current account: " + currentAccount(), force);
        Logger.log("Requested account: " + requestedAccount, force);
        Logger.log("Close session dialog state: " + closeSessionDialogState, force);
        Logger.log("Account chooser enabled: " + accountChooserEnabled, force);
        Logger.log("Allow process account change events: " + allowAccountChangeEvents, force);
        Logger.log("-------------------- Tax Optimizer subscription data dump finish -------------------", force);
    }

    //region Base subscription

    @Override
    public RestWebAppUrlLogic createUrlLogic() {
        // Each value stays null when the subscription has no init data, and the URL logic receives
        // those nulls.
        Integer conId = null;
        String symbol = null;
        String companyName = null;
        String execId = null;

        if (initData != null) {
            conId = initData.conid();
            symbol = initData.symbol();
            companyName = initData.companyName();
            execId = initData.execId();
        }

        return new TaxOptimizerUrlLogic(this, conId, symbol, companyName, execId);
    }

    @Override
    public void onSubscribe() {
        // State is reset before the base subscribe runs. A fresh session therefore starts with no
        // pending account and accepts chooser events only if the chooser is enabled.
        closeSessionDialogState = CloseSessionDialogState.INITIAL;
        requestedAccount = null;
        allowAccountChangeEvents = accountChooserEnabled;
        super.onSubscribe();
    }

    @Override
    public BackPressMessage backPressMessage() {
        // The back press sends {"action":"cancel"}. The page's reply comes back through
        // preProcessCustomSentData with the same action. If building the JSON fails, null is
        // returned.
        JSONObject json = new JSONObject();

        try {
            json.put("action", "cancel");
            return new BackPressMessage(json.toString());
        } catch (JSONException e) {
            Logger.error("WebDrivenSubscription.backPressMessage: " + e, e);
            return null;
        }
    }

    @Override
    public boolean canSubscribe() {
        // A session cannot start without a current account, because the URL logic is account
        // dependent.
        return super.canSubscribe() && currentAccount() != null;
    }

    @Override
    public void onUnsubscribe() {
        // Account events are turned off here, so chooser callbacks that arrive after unsubscribe
        // are dropped by onAccountChangeRequested.
        closeSessionDialogState = CloseSessionDialogState.INITIAL;
        allowAccountChangeEvents = false;
        super.onUnsubscribe();
    }

    @Override
    public void postUnbind(BaseActivityCallbacks fragment) {
        // The listener is removed from the fragment being unbound, mirroring the add in preBind.
        AccountChoicerView view = getAccountChoicerView(fragment);
        if (view != null) {
            view.removeAccounListener(accountListener);
        } else {
            Logger.warning("TaxOptimizerWebAppSubscription.postUnbind can't remove account listener. AccountChoicerView is not found");
        }
        super.postUnbind(fragment);
    }

    @Override
    public void preBind(BaseActivityCallbacks fragment) {
        if (accountChooserEnabled) {
            AccountChoicerView accountView = getAccountChoicerView(fragment);
            if (accountView != null) {
                // While a close is pending, the chooser shows the requested account rather than
                // the current one, so a rebind keeps the user's pending choice visible.
                if (closeSessionDialogState == CloseSessionDialogState.REQUESTED && requestedAccount != null) {
                    accountView.selectedAccount(requestedAccount);
                } else if (currentAccount() != null) {
                    accountView.selectedAccount(currentAccount());
                }
                accountView.onResume();
                // The selection is set before the listener is attached, as in rollbackAccount,
                // which detaches the listener around its own selection change.
                accountView.addAccounListener(accountListener);
            } else {
                Logger.warning("TaxOptimizerWebAppSubscription.preBind can't add account listener. AccountChoicerView is not found");
            }
        }
        super.preBind(fragment);

        // Replays a cancel reply that arrived while no activity was available. This happens after
        // the base bind has run.
        if (delayedCancelMessage != null) {
            Logger.debug("TaxOptimizerWebAppSubscription.preBind unprocessed message found. Message: " + delayedCancelMessage);
            preProcessCustomSentData(delayedCancelMessage, "cancel");
            delayedCancelMessage = null;
        }
    }

    @Override
    public String preProcessCustomSentData(JSONObject json, String action) {
        // URL-handling actions are consumed first. Whichever branch runs, this method returns
        // null.
        if(tryHandleUrl(action)) {
            return null;
        }

        if (StringUtils.stringsEqual(action, "cancel")) {
            if (Logger.isDebugEnabled()) {
                Logger.debug("TaxOptimizerWebAppSubscription.preProcessCustomSentData CANCEL action processing");
            }

            Activity activity = activity();
            if (activity != null) {
                // The reply is handled on the UI thread because processCancelMessage changes
                // chooser views and may call onBackPressed.
                activity.runOnUiThread(()-> processCancelMessage(json));
            } else {
                // Only the latest cancel payload is kept. A second one arriving before the next
                // bind replaces the first.
                delayedCancelMessage = json;
                Logger.debug("TaxOptimizerWebAppSubscription.preProcessCustomSentData can't process cancel action. activity is null. Message delayed");
            }
        } else {
            Logger.warning(String.format("TaxOptimizerWebAppSubscription.preProcessCustomSentData: unknown action \"%s\"(%s)", action, json));
        }

        return null;
    }

    @Override
    public SurvivalLevel survivalLevel() {
        // The session is dropped on disconnect rather than kept alive.
        return SurvivalLevel.UNSUBSCRIBE_ON_DISCONNECT;
    }

    @Override
    public BackPressMessage sendBackPressToWebApp() {
        // Marks the close dialog as requested before the back press goes out. preBind relies on
        // this state to show requestedAccount.
        closeSessionDialogState = CloseSessionDialogState.REQUESTED;
        if (Logger.isDebugEnabled()) {
            Logger.debug("TaxOptimizerWebAppSubscription.sendBackPressToWebApp. CloseSessionDialogState = REQUESTED");
        }

        return super.sendBackPressToWebApp();
    }

    //endregion

    @Override
    public String loggableUrl(String url) {
        if (urlLogic != null) {
            return urlLogic.obfuscateUrl(super.loggableUrl(url));
        } else {
            // Without URL logic, there is nothing to mask the account with, so a fixed notice is
            // returned instead of the URL.
            return "URL was not obfuscated and will not be logged";
        }
    }

    public final void rollbackAccount() {
        // Without the chooser there is no selection to restore, and requestedAccount is left as it
        // is.
        if (!accountChooserEnabled) {
            return;
        }

        requestedAccount = null;

        BaseActivityCallbacks fragment = fragment();
        if (fragment == null) {
            Logger.warning("TaxOptimizerWebAppSubscription.rollbackAccount can't enabled account rollback. Fragment not found");
            return;
        }

        AccountChoicerView accountView = getAccountChoicerView(fragment);
        Activity activity = fragment.getActivity();
        if (activity != null && accountView != null) {
            // The listener is detached while the chooser is reset to the current account and
            // re-enabled. This way the reset cannot reach onAccountChangeRequested. The listener
            // is then reattached.
            accountView.removeAccounListener(accountListener);
            accountView.selectedAccount(currentAccount());
            accountView.updateAdapterSelection();
            accountView.setEnabled(true);
            accountView.addAccounListener(accountListener);
            Toast.makeText(activity, AndroidResources.getString(R.string.ACCOUNT_ROLLBACK), Toast.LENGTH_LONG).show();
        } else {
            Logger.warning("TaxOptimizerWebAppSubscription.rollbackAccount can't account rollback. " +
                     "activity is NULL: " + (activity == null) + " view is NULL: " + (accountView == null));
        }

    }

    public final void exitSession(CloseSessionDialogState state) {
        // The state is stored before onBackPressed runs, so anything reading
        // getCloseSessionDialogState during that back press sees the new value.
        closeSessionDialogState = state;

        Activity activity = activity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    /**
     * An inner class, so account() always reads the subscription's current account. After
     * setCurrentAccount and reload, the URL therefore follows the switched account.
     */
    public class TaxOptimizerUrlLogic extends RestWebAppLoader {

        public final String symbol;
        public final String companyName;
        public final Integer conId;
        public final String execId;

        public TaxOptimizerUrlLogic(WebDrivenHost host,
                                    Integer conId,
                                    String symbol,
                                    String companyName,
                                    String execId) {
            super(host, RestWebAppName.TAX_OPTIMIZER);
            this.conId = conId;
            this.symbol = symbol;
            this.companyName = companyName;
            this.execId = execId;
        }

        @Override
        public Integer conid() {
            return conId;
        }

        @Override
        public boolean isAccountDependent() {
            return true;
        }

        @Override
        public Account account() {
            return TaxOptimizerWebAppSubscription.this.currentAccount();
        }

        @Override
        public boolean hasExtraParams() {
            return true;
        }

        @Override
        public StringBuilder composeUrl(RestWebAppSsoParamsMgr.SsoParamsHolder ssoParams) throws URLComposeException {
            StringBuilder sb = super.composeUrl(ssoParams);
            // execID is appended as given, while symbol and companyName go through the encoding
            // variant because they can contain characters that are not safe in a URL.
            UrlParamUtil.appendParam(sb, "execID", execId);
            UrlParamUtil.appendEncodedParam(sb, "symbol", symbol);
            UrlParamUtil.appendEncodedParam(sb, "companyName", companyName);
            return sb;
        }

        /**
         * @return the obfuscated copy of the given URL string with the original user account name replaced
         */
        @Override
        public String obfuscateUrl(final String url) {
            String obfuscated = super.obfuscateUrl(url);
            final Account account = account();
            if (account == null) {
                return obfuscated;
            }

            String accountName = account.accountName();
            String accountNameObfuscated = ObfuscationUtil.obfuscate(accountName);
            String accountNameReplaced = obfuscated.replace(accountName, accountNameObfuscated);
            return MessageBuilder.hideAccount(accountNameReplaced, accountName);
        }
    }

    /**
     * INITIAL means no close in progress. REQUESTED is set when a back press is sent to the page.
     * EXIT_ALLOWED is set when the page's cancel reply allows leaving with no pending account.
     */
    public enum CloseSessionDialogState {
        INITIAL,
        REQUESTED,
        EXIT_ALLOWED
    }
}
