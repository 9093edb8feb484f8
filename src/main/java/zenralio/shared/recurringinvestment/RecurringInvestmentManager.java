package zenralio.shared.recurringinvestment;

import android.app.Activity;
import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import account.Account;
import account.RecInvestmentListener;

import app.contracts2.ConidEx;

import zenralio.shared.orderstrades.OrdersTradesIntentBuilder;
import zenralio.shared.orderstrades.OrdersTradesPageType;

/**
 * The recurring-investment plans of the current account. Screens that show them (the navigation
 * drawer, order screens) listen for changes while they are shown.
 */
public class RecurringInvestmentManager {
    private static final RecurringInvestmentManager INSTANCE = new RecurringInvestmentManager();

    /** The plans of the current account that are running, as the last refresh found them. */
    private volatile int m_activePlanCount;
    private volatile boolean m_loading;
    private volatile boolean m_loaded;

    private final List<RecInvestmentListener> m_listeners = new CopyOnWriteArrayList<>();
    private final List<RecurringInvestmentListener> m_changeListeners = new CopyOnWriteArrayList<>();
    private final List<RecurringInvestmentObserver> m_observers = new CopyOnWriteArrayList<>();

    public static RecurringInvestmentManager getInstance() {
        return INSTANCE;
    }

    public static RecurringInvestmentManager instance() {
        return INSTANCE;
    }

    public void addListener(RecInvestmentListener listener) {
        if (listener != null && !m_listeners.contains(listener)) {
            m_listeners.add(listener);
        }
    }

    public void removeListener(RecInvestmentListener listener) {
        m_listeners.remove(listener);
    }

    public void addListener(RecurringInvestmentListener listener) {
        if (listener != null && !m_changeListeners.contains(listener)) {
            m_changeListeners.add(listener);
        }
    }

    public void removeListener(RecurringInvestmentListener listener) {
        m_changeListeners.remove(listener);
    }

    /** Tells every listener that the plans changed. */
    public void notifyChanged() {
        for (RecInvestmentListener l : m_listeners) {
            l.onRecInvestmentChanged();
        }
        for (RecurringInvestmentListener l : m_changeListeners) {
            l.onRecurringInvestmentChanged();
        }
    }

    public int activePlanCount() {
        return m_activePlanCount;
    }

    /** The number of running plans (as activePlanCount). */
    public int getRecurringCount() {
        return m_activePlanCount;
    }

    /** A refresh has answered with the plans' count at least once. */
    public boolean isLoaded() {
        return m_loaded;
    }

    /** Screens that show the plans' count and dialog; they hear count changes as listeners, and the plans load again for them. */
    public void addObserver(RecurringInvestmentObserver observer) {
        if (observer != null && !m_observers.contains(observer)) {
            m_observers.add(observer);
        }
        refresh(null);
    }

    public void removeObserver(RecurringInvestmentObserver observer) {
        m_observers.remove(observer);
    }

    /** The screen that asked for the dialog, until the plans' next load answers. */
    private volatile Activity m_dialogActivity;

    /** Shows the running plans' count as the plans' next load gives it, with a button that opens the recurring investments page. */
    public void showDialog(Activity activity) {
        m_dialogActivity = activity;
    }

    private void showLoadedDialog(Activity activity) {
        if (!isEnabled() || activity.isFinishing()) {
            return;
        }
        new androidx.appcompat.app.AlertDialog.Builder(activity)
                .setTitle(zenralio.app.R.string.RECURRING_INVESTMENTS)
                .setMessage(activity.getString(zenralio.app.R.string.recurring_investments_running, getRecurringCount()))
                .setPositiveButton(android.R.string.ok, (d, w) -> openRecurringInvestment(activity, null, null))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public void setActivePlanCount(int count) {
        m_activePlanCount = count;
        m_loading = false;
        m_loaded = true;
        notifyChanged();
        final Activity asked = m_dialogActivity;
        m_dialogActivity = null;
        if (asked != null) {
            asked.runOnUiThread(() -> showLoadedDialog(asked));
        }
    }

    /** The plans are being loaded (refresh asked, no answer yet). */
    public boolean isLoading() {
        return m_loading;
    }

    /** Recurring investments are offered (the feature is on). */
    public boolean isEnabled() {
        return !control.FeatureFlags.isRestrictedMode();
    }

    /** An account can hold plans when it is a real (selected, not paper) account. */
    public boolean isEligible(Account account) {
        return isEnabled() && account != null && !Account.isNotSelected(account) && !account.isPaper();
    }

    /** The request for the plans of an account: one group a plan (its contract, id, amount and currency). */
    public static final String TYPE_PLANS = "RI";

    /**
     * Asks the server for the plans of the current account again: the running plans' count and the
     * plan of each contract; listeners hear of the change (also when the request fails).
     */
    public void refresh(Context context) {
        final Account account = control.AppConfig.instance().currentAccount();
        if (!isEligible(account)) {
            notifyChanged();
            return;
        }
        m_loading = true;
        control.AppConfig.getInstance().sendRequest(new messages.MessageType(TYPE_PLANS)
                .put(app.brarovia.FieldTags.ACCOUNT_OR_ALLOC_ID, account.getAccountId()), new control.AppConfig.MessageHandler() {
            @Override
            public void onMessage(messages.ApiError reply) {
                if (reply.isError()) {
                    onFailure(reply.errorText());
                    return;
                }
                m_plans.clear();
                for (messages.MessageType row : reply.groups()) {
                    final String conidEx = app.brarovia.FieldTags.CONIDEX.getString(row);
                    final String amount = app.brarovia.FieldTags.AMOUNT_DISPLAY.getString(row);
                    m_plans.put(new ConidEx(conidEx).conid(), new RecurringInvestment(Integer.valueOf(app.brarovia.FieldTags.ORIGIN_ID.getString(row)),
                            conidEx, amount == null ? null : Double.valueOf(amount), app.brarovia.FieldTags.CURRENCY.getString(row), null, null));
                }
                setActivePlanCount(m_plans.size());
            }

            @Override
            public void onFailure(String reason) {
                m_loading = false;
                utils.Logger.warning("RecurringInvestmentManager: plans failed: " + reason);
                notifyChanged();
            }
        });
    }

    /** The portal section that lists and sets up recurring investments. */
    public static ssoserver.AppSection getAppSection() {
        return new ssoserver.AppSection("RECURRING_INVESTMENT", null);
    }

    /** The request for the id of the recurring-investment plan that made a trade. */
    public static final String TYPE_RECURRING_ID = "RQ";

    /**
     * Asks the server which recurring-investment plan made the trade: the callback gets the plan's
     * id (null when no plan made it) by onSuccess, or the failure's text by onResult.
     */
    public void requestRecurringId(Activity activity, String tradeId, utils.StringCallback callback) {
        control.AppConfig.getInstance().sendRequest(new messages.MessageType(TYPE_RECURRING_ID)
                .put(app.brarovia.FieldTags.ORIGIN_ID, tradeId), new control.AppConfig.MessageHandler() {
            @Override
            public void onMessage(messages.ApiError reply) {
                if (reply.isError()) {
                    callback.onResult(reply.errorText());
                    return;
                }
                final String id = reply.getPayload();
                try {
                    callback.onSuccess(id == null || id.isEmpty() ? null : Integer.valueOf(id.trim()));
                } catch (NumberFormatException e) {
                    callback.onResult("bad plan id " + id);
                }
            }

            @Override
            public void onFailure(String reason) {
                callback.onResult(reason);
            }
        });
    }

    /** Opens the recurring investments page of the orders screen for the symbol (the page lists the plans; it takes no plan id). */
    public static void openRecurringInvestment(Activity activity, Integer recurringId, String symbol) {
        OrdersTradesIntentBuilder builder = new OrdersTradesIntentBuilder(OrdersTradesPageType.RECURRING);
        builder.symbol = symbol;
        activity.startActivity(builder.toIntent(activity));
    }

    /** Opens the recurring investments page for a contract of an account. */
    public static void open(Activity activity, int conid, String accountId) {
        show(activity, conid, null);
    }

    /** The plans known for contracts of the current account, by conid. */
    private final java.util.Map<Integer, RecurringInvestment> m_plans = new java.util.concurrent.ConcurrentHashMap<>();

    /** Keeps the plan that buys the contract (null forgets it); listeners hear of the change. */
    public void setPlan(int conid, RecurringInvestment plan) {
        if (plan == null) {
            m_plans.remove(conid);
        } else {
            m_plans.put(conid, plan);
        }
        notifyChanged();
    }

    /** The plan that buys the contract, or null when none is known. */
    public RecurringInvestment find(int conid) {
        return m_plans.get(conid);
    }

    /** Opens the recurring investments page where the plan (its id and details) is edited. */
    public static void openEdit(Activity activity, Integer recurringId, String details) {
        openRecurringInvestment(activity, recurringId, null);
    }

    /** Opens the recurring investments page to set up a plan for the contract. */
    public static void openCreate(Activity activity, int conid) {
        show(activity, conid, null);
    }

    /** Opens the recurring investments page of the orders screen for the contract. */
    public static void show(Activity activity, int conid, String exchange) {
        OrdersTradesIntentBuilder builder = new OrdersTradesIntentBuilder(OrdersTradesPageType.RECURRING);
        builder.conidExchange = new ConidEx(conid, exchange).getConidEx();
        activity.startActivity(builder.toIntent(activity));
    }
}
