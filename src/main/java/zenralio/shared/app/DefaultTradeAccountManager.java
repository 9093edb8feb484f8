/*
 * Caches the user's default trading account and keeps it in step with the server through get and
 * set requests sent via AppConfig. Each request carries a processor that acts as its
 * AccountResponseListener. On a reply or an error, the processor stores the new AccountHolder,
 * posts the outcome to its queued StringCallbacks on the UI thread and clears the manager's
 * pending slot, so one get and one set are tracked at a time. Callers who ask while a matching
 * request is in flight join its listener list instead of sending another. A single shared instance
 * lives in an AtomicReference and is created only during an active online session.
 */
package zenralio.shared.app;

import account.Account;
import account.AccountCallbackAdapter;
import account.AccountRequestFactory;
import account.AccountResponseListener;
import account.AllocationDataHolder;

import control.AppConfig;
import control.FeatureFlags;

import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

import orders.CostReportInfo;
import orders.OrderRulesResponse;

import messages.ApiError;
import messages.MessageType;

import app.brarovia.FieldTags;

import utils.Logger;
import utils.OptionalValue;
import utils.PrefixedLogger;
import utils.StringCallback;
import utils.TripleData;

import z8.ILogger;
import strings.StringUtils;

public class DefaultTradeAccountManager {

    /**
     * In-flight get and set requests, or null when none; each processor's finish sets its own slot
     * back to null.
     */
    public PendingRequest getRequest;
    public PendingRequest setRequest;
    /**
     * Filled lazily by getManagerResult and emptied by reset, so after a reset the next lookup
     * builds a fresh manager if the session conditions still hold.
     */
    public final static AtomicReference<DefaultTradeAccountManager> instance = new AtomicReference<>(null);
    public final ILogger logger = new PrefixedLogger("DefaultTradeAccountManager");

    public DefaultTradeAccountManager() {
    }

    public void reset() {

        // Cancels both in-flight requests by id, returns the cache to the noAccount sentinel with
        // a -1 refresh time, and unregisters this manager from the shared reference.
        AppConfig config = AppConfig.getInstance();

        if (getRequest != null)
            config.cancelRequest(getRequest.getRequestId());

        if (setRequest != null)
            config.cancelRequest(setRequest.getRequestId());

        account = noAccount;
        lastUpdated = -1;

        instance.set(null);
    }

    public AccountHolder account = noAccount;
    /**
     * -1 means never refreshed; refresh stamps it with the current time, so resolveAccount treats
     * that refresh as newer than older order rules.
     */
    public long lastUpdated = -1;

    public void refresh() {

        account = noAccount;
        lastUpdated = System.currentTimeMillis();
        // Forces a get. If a get is already pending, no new one is sent, and with an empty
        // listener nothing is queued.
        fetchDefaultAccount(OptionalValue.empty(), true);
    }

    public void setDefaultAccount(OptionalValue<Account> account, OptionalValue<StringCallback> listener) {

        PendingRequest request = setRequest;

        Account acc = account.orElse(null);

        // An unchanged choice needs no request, so the listener is answered at once with the
        // cached account.
        if (StringUtils.isSameAccount(this.account.getAccount(), acc)) {

            listener.ifPresent(this::replyAccountId);
            return;
        }

        if (request != null) {

            // A pending set for the same account is joined. The listener is queued on that
            // processor and also answered now with the cached account, so it is called again when
            // the pending set completes or fails.
            Object sentAccId = ((SetAccountProcessor) request.getProcessor()).sentAccount;

            if (StringUtils.isSameAccount(sentAccId, account.orElse(null))) {

                listener.ifPresent(((SetAccountProcessor) request.getProcessor())::addListener);

                listener.ifPresent(this::replyAccountOptional);

                return;
            }

            // A pending set for a different account is cancelled, so only the latest choice stays
            // in flight.
            AppConfig.getInstance().cancelRequest(request.getRequestId());
        }

        SetAccountProcessor processor = new SetAccountProcessor(listener);
        // sentAccount records the target, so a later identical setDefaultAccount call can join
        // this request.
        processor.sentAccount = acc;

        String requestId = AppConfig.getInstance().sendRequest(AccountRequestFactory.createSetRequest(account), new AccountCallbackAdapter(processor));

        // A null id means the request was not sent. onError then resets the cache to noAccount,
        // rejects the listener with the message and clears setRequest.
        if (requestId != null)
            setRequest = new PendingRequest(requestId, processor);
        else
            processor.onError("Can't send set request");
    }

    public static OptionalValue<DefaultTradeAccountManager> getManagerResult() {

        // updateAndGet applies ensureInstance atomically and re-runs it if another thread changed
        // the reference meanwhile. The result is empty when no manager exists and none may be
        // created.
        return OptionalValue.ofNullable(instance.updateAndGet(DefaultTradeAccountManager::ensureInstance));
    }

    public static DefaultTradeAccountManager ensureInstance(DefaultTradeAccountManager manager) {

        // Keeps an existing manager; otherwise it creates one only when a session is active and
        // offline mode is off, and stays null in any other case.
        return manager == null && FeatureFlags.isSessionActive() && !AppConfig.getInstance().getSettings().isOfflineMode() ? new DefaultTradeAccountManager() : manager;
    }

    public AccountHolder resolveAccount(OptionalValue<OrderRulesResponse> rulesResponse) {

        // The effective time is the newest of three values: the rules' timestamp (-1 when absent),
        // the last refresh and the cached holder's timestamp. All three at -1 means nothing is
        // known yet.
        long timestamp = rulesResponse.map(OrderRulesResponse::getTimestamp).orElse(-1L);

        long latestTimestamp = Math.max(timestamp, Math.max(lastUpdated, account.getTimestamp()));

        if (latestTimestamp == -1)
            return noAccount;

        // The rules' current rule is used only when the rules are the newest source. Example:
        // rules at 500, refresh at 300 and holder at 400 give 500, so a holder built from the rule
        // and stamped 500 is returned. With a refresh at 600 the rules no longer match, and the
        // cached holder is returned.
        CostReportInfo costReportInfo = rulesResponse.filter(orderRulesResponse ->
                matchesOrderId(latestTimestamp, orderRulesResponse)).map(OrderRulesResponse::getCurrentRule).orElse(null);

        if (costReportInfo != null)
            return new AccountHolder(costReportInfo.getAccount(), costReportInfo.getFlag(),
                    latestTimestamp);
        else
            return account;
    }

    public static boolean matchesOrderId(long id, OrderRulesResponse request) {
        return request.getTimestamp() == id;
    }

    public void fetchDefaultAccount(OptionalValue<StringCallback> listener, boolean force) {

        // Every holder except the noAccount sentinel reports itself persistent, so an unforced
        // call answers from any real cached holder without a request.
        if (!force && account.isPersistent()) {

            listener.ifPresent(this::replyAccount);
            return;
        }

        PendingRequest request = getRequest;

        if (request != null) {

            // Joins the in-flight get rather than sending a duplicate; the listener is answered
            // when that get completes.
            listener.ifPresent(((GetAccountProcessor) request.getProcessor())::addListener);
            return;
        }

        AccountRequestProcessor processor = new GetAccountProcessor(listener);
        String requestId = AppConfig.getInstance().sendRequest(AccountRequestFactory.createGetRequest(), new AccountCallbackAdapter(processor));

        // Without an id the processor fails at once, rejecting the listener and clearing
        // getRequest.
        if (requestId != null)
            getRequest = new PendingRequest(requestId, processor);
        else
            processor.onError("Can't send get request");
    }

    /**
     * Get listeners receive the whole holder, flag and timestamp included, while the two methods
     * below pass only the Account wrapped as an OptionalValue.
     */
    public final void replyAccount(StringCallback listener) {
        listener.accept(account);
    }

    public final void replyAccountId(StringCallback listener) {
        listener.accept(OptionalValue.ofNullable(account.getAccount()));
    }

    public final void replyAccountOptional(StringCallback listener) {
        listener.accept(OptionalValue.of(account.getAccount()));
    }

    public static AccountHolder getAccount(DefaultTradeAccountManager manager) {
        return manager.account;
    }

    /**
     * Holds the reply handling shared by get and set. Subclasses supply the listener queue, the
     * form a result is delivered in and the pending slot that finish clears.
     */
    public abstract class AccountRequestProcessor implements AccountResponseListener {

        public abstract List getPending();

        public abstract void deliver(AccountHolder accountHolder);

        public abstract void finish();

        public static void replyAllErrors(List listeners, String errorMessage) {
            listeners.forEach(_listener -> replyError(errorMessage, (StringCallback) _listener));
        }

        public static void replyError(String errorMessage, StringCallback listener) {
            listener.reject(errorMessage);
        }

        @Override
        public final void onError(String errorMessage) {

            getLogger(DefaultTradeAccountManager.this).err(".BaseAccountGetOrSetProcessor.fail Set default account failed. Reason: " + errorMessage);

            // Any failure clears the cached default to noAccount before the queued listeners are
            // rejected with the message.
            setAccount(DefaultTradeAccountManager.this, noAccount);

            AccountHolder noAccount = getAccount(DefaultTradeAccountManager.this);
            OptionalValue optError = OptionalValue.of(StringUtils.createError(errorMessage));

            publish(noAccount, optError);

            // finish runs right away while dispatch waits on the UI thread, so a call that arrives
            // in between starts a new request instead of joining this finished one.
            finish();
        }

        @Override
        public final void onOk(ApiError messageType) {

            MessageType commandMessage = messageType.getMessageType();

            String allocationId = FieldTags.ALLOCATION_ID.getString(commandMessage);
            Boolean flag = FieldTags.DEFAULT_FLAG.getBoolean(commandMessage);

            getLogger(DefaultTradeAccountManager.this).log(".BaseAccountGetOrSetProcessor.onOk Server returned default account with allocation id: " + allocationId);

            Account defaultAccount = null;
            // An empty allocation id gives a null account. An id unknown to AllocationDataHolder
            // also gives null, with an error logged.
            if (StringUtils.isNotEmpty(allocationId)) {

                defaultAccount = AllocationDataHolder.findAccount(allocationId);
                if (defaultAccount == null)
                    getLogger(DefaultTradeAccountManager.this).err(".m_commandProcessor.onOk account for allocation id: " + allocationId + " was not found");
            }

            // Stamped with the local receive time, so resolveAccount can compare it with the
            // refresh and rules times.
            AccountHolder accountHolder = new AccountHolder(defaultAccount, flag, System.currentTimeMillis());

            setAccount(DefaultTradeAccountManager.this, accountHolder);

            // Reads back the holder just stored and publishes it with no error.
            AccountHolder noAccount = getAccount(DefaultTradeAccountManager.this);
            OptionalValue optError = OptionalValue.empty();

            publish(noAccount, optError);

            finish();
        }

        public final void handleAccount(AccountHolder accountHolder) {
            deliver(accountHolder);
        }

        public void publish(AccountHolder accountHolder, OptionalValue<String> error) {

            // getPending returns the processor's own list, so the UI-thread dispatch works on that
            // same object and empties it.
            List listeners = getPending();

            BaseTwsPlatform.runOnUiThread(() -> dispatch(error, listeners, accountHolder));
        }

        public final void dispatch(OptionalValue<String> error, List listeners, AccountHolder accountHolder) {

            // An error rejects every queued listener; otherwise handleAccount delivers the holder.
            // Clearing the list afterwards answers each listener at most once per processor.
            error.ifPresentOrElse(errorMessage -> replyAllErrors(listeners, errorMessage), () -> handleAccount(accountHolder));
            listeners.clear();
        }
    }


    public static void setAccount(DefaultTradeAccountManager manager, AccountHolder acc) {
        manager.account = acc;
    }

    public static void setGetRequest(DefaultTradeAccountManager manager, PendingRequest pendingRequest) {
        manager.getRequest = pendingRequest;
    }

    public static void setSetRequest(DefaultTradeAccountManager manager, PendingRequest pendingRequest) {
        manager.setRequest = pendingRequest;
    }

    public static ILogger getLogger(DefaultTradeAccountManager manager) {
        return manager.logger;
    }

    public static class PendingRequest extends utils.MarginPair {

        public PendingRequest(String requestId, AccountRequestProcessor processor) {
            super(requestId, processor);
        }

        public AccountRequestProcessor getProcessor() {
            // Both getters throw NullPointerException if the pair holds null, so a PendingRequest
            // must be built with a non-null id and processor.
            return Objects.requireNonNull((AccountRequestProcessor) super.getSecond());
        }

        public String getRequestId() {
            return Objects.requireNonNull((String) super.getFirst());
        }
    }

    public class SetAccountProcessor extends AccountRequestProcessor {

        public final List listeners = new LinkedList();
        /**
         * The account this set asked for, which setDefaultAccount compares against to detect a
         * duplicate request.
         */
        public Account sentAccount;

        public SetAccountProcessor(OptionalValue<StringCallback> listener) {
            listener.ifPresent(this::addListener);
        }

        private static void sendAccount(AccountHolder comp, StringCallback s) {
            s.accept(OptionalValue.ofNullable(comp.getAccount()));
        }

        @Override
        public List getPending() {
            return listeners;
        }

        @Override
        public void deliver(DefaultTradeAccountManager.AccountHolder accountHolder) {
            // Set listeners receive only the Account, which is null when the server's allocation
            // id did not resolve.
            listeners.forEach(listener -> sendAccount(accountHolder, (StringCallback) listener));
        }

        @Override
        public void finish() {
            setSetRequest(DefaultTradeAccountManager.this, null);
        }

        public void addListener(StringCallback listener) {
            listeners.add(listener);
        }
    }


    /**
     * Triple of account, default flag and timestamp; a null flag reads as false and a null
     * timestamp as -1.
     */
    public static class AccountHolder extends TripleData {

        public AccountHolder(Account account, Boolean flag, Long timestamp) {
            super(account, flag, timestamp);
        }

        public Account getAccount() {
            return (Account) getValueOne();
        }

        public boolean isDefaultEnabled() {
            return Logger.getBooleanOrDefault((Boolean) getValueTwo(), false);
        }

        /** The accounts the default may be chosen from: the user's accounts. */
        public java.util.List getAccounts() {
            return control.AppConfig.instance().getAccounts();
        }

        /**
         * Every real holder counts as cached. Only noAccount overrides this to false, which makes
         * fetchDefaultAccount ask the server.
         */
        public boolean isPersistent() {
            return true;
        }

        public long getTimestamp() {
            return Logger.getLongOrDefault((Long) getValueThree(), -1L);
        }
    }

    /**
     * Sentinel for an unknown default: its -1 timestamp never beats a real time in resolveAccount,
     * and its non-persistence sends the next fetch to the server.
     */
    public static final AccountHolder noAccount = new AccountHolder(Account.EMPTY, false, -1L){

        @Override
        public boolean isPersistent() {
            return false;
        }
    };

    public class GetAccountProcessor extends AccountRequestProcessor {

        public final List listeners = new LinkedList();

        public GetAccountProcessor(OptionalValue<StringCallback> listener) {
            listener.ifPresent(this::addListener);
        }

        public static void sendAccount(AccountHolder comp, StringCallback s) {
            s.accept(comp);
        }

        @Override
        public List getPending() {
            return listeners;
        }

        @Override
        public void deliver(AccountHolder accountHolder) {
            listeners.forEach(listener -> sendAccount(accountHolder, (StringCallback) listener));
        }

        @Override
        public void finish() {
            // Clearing getRequest lets the next fetch send a new request.
            setGetRequest(DefaultTradeAccountManager.this, null);
        }

        public void addListener(StringCallback listener) {
            listeners.add(listener);
        }
    }
}
