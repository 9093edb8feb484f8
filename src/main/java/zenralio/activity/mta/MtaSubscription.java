package zenralio.activity.mta;

import android.app.Dialog;

import java.util.HashMap;
import java.util.Map;

import alerts.AlertInfo;

import app.alert.mta.MtaAlertSubscription;
import app.contracts.select.ContractSelectedParcelable;
import app.resources.ids.StringIds;

import fyiconfig.FyiConfig;

import zenralio.activity.base.BaseActivity;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.util.BaseUIUtil;

/**
 * The data of the alert screen: the alert being edited and the alert last confirmed by the user.
 * The two differ while the user has unconfirmed changes.
 */
public class MtaSubscription extends BaseSubscription implements MtaAlertSubscription {

    private AlertInfo m_alertInfo;
    private AlertInfo m_alertData;
    private Runnable m_pendingAction;
    private final Map<Integer, Boolean> m_options = new HashMap<>();

    public MtaSubscription(SubscriptionKey key) {
        super(key);
    }

    /** The confirmation of the edited alert; OK accepts it and runs the pending action. */
    @Override
    public Dialog createDialog() {
        final android.app.Activity activity = BaseActivity.currentActivity();
        if (activity == null) {
            return null;
        }
        final AlertInfo ai = m_alertInfo;
        final String message = activity.getString(StringIds.mtaMessage)
                + ((ai != null && ai.getContractName() != null) ? "\n" + ai.getContractName() : "");
        return BaseUIUtil.createConfirmDialog(activity, message, () -> {
            onAlertAccepted();
            runPendingAction();
        }, () -> m_pendingAction = null);
    }

    @Override
    public FyiConfig getAlertPresenter() {
        return null;
    }

    @Override
    public AlertInfo getAlertInfo() {
        return m_alertInfo;
    }

    @Override
    public void showAlertThen(final boolean canBeEmpty, final Runnable action) {
        if (m_alertInfo == null && !canBeEmpty) {
            return;
        }
        m_pendingAction = action;
        final Dialog dialog = createDialog();
        if (dialog != null) {
            dialog.show();
        } else {
            onAlertAccepted();
            runPendingAction();
        }
    }

    @Override
    public AlertInfo getAlertData() {
        return m_alertData;
    }

    @Override
    public void onContractSelected(ContractSelectedParcelable contract) {
        // the picked contract's own symbol and exchange (a search result carries them in its details)
        final String symbol = contract.getSymbol() != null ? contract.getSymbol() : contract.getQuoteItem().getSymbol();
        final String exchange = contract.getExchange() != null ? contract.getExchange() : contract.getQuoteItem().getListingExchange();
        m_contract = contract;
        final String name = (symbol == null || symbol.isEmpty()) ? null
                : symbol + "@" + ((exchange == null || exchange.isEmpty()) ? "*" : exchange);
        final boolean optionSelected = m_alertInfo != null && m_alertInfo.isOptionSelected();
        m_alertInfo = new AlertInfo(name, optionSelected, name != null);
    }

    /** The edited alert becomes the confirmed one. */
    @Override
    public void onAlertAccepted() {
        m_alertData = m_alertInfo;
    }

    @Override
    public Boolean getOptionValue(int optionId) {
        return m_options.get(optionId);
    }

    @Override
    public void setOptionValue(final int optionId, final Boolean value) {
        m_options.put(optionId, value);
        final AlertInfo ai = m_alertInfo;
        m_alertInfo = new AlertInfo(ai != null ? ai.getContractName() : null, Boolean.TRUE.equals(value),
                ai != null && ai.isComplete());
    }

    /**
     * Message type of the alert requests: a new alert (CONIDEX and SYMBOL: its contract; LIMIT_PRICE:
     * the price at or above which it fires) or, without them, the list only. The answer's DATA is
     * {"alerts": [{"contract", "price"}]}, the user's alerts on the server.
     */
    public static final String TYPE_ALERTS = "AL";

    private ContractSelectedParcelable m_contract;

    /**
     * Sends the confirmed alert with its price (null: asks for the list only); the list of the user's
     * alerts (or the server's error) goes to the callback on the UI thread.
     */
    public void sendAlert(String price, java.util.function.BiConsumer<org.json.JSONArray, String> onAnswer) {
        final messages.MessageType request = new messages.MessageType(TYPE_ALERTS);
        if (price != null) {
            request.put(app.brarovia.FieldTags.CONIDEX, m_contract.getQuote().toKey())
                    .put(app.brarovia.FieldTags.SYMBOL, m_alertData.getContractName())
                    .put(app.brarovia.FieldTags.LIMIT_PRICE, price);
        }
        final android.os.Handler ui = new android.os.Handler(android.os.Looper.getMainLooper());
        control.AppConfig.instance().sendRequest(request, new control.AppConfig.MessageHandler() {
            @Override
            public void onMessage(messages.ApiError reply) {
                if (reply.isError()) {
                    ui.post(() -> onAnswer.accept(null, reply.errorText()));
                    return;
                }
                org.json.JSONArray alerts;
                try {
                    alerts = new org.json.JSONObject(reply.getPayload()).getJSONArray("alerts");
                } catch (org.json.JSONException e) {
                    final String error = String.valueOf(e.getMessage());
                    ui.post(() -> onAnswer.accept(null, error));
                    return;
                }
                final org.json.JSONArray list = alerts;
                ui.post(() -> onAnswer.accept(list, null));
            }

            @Override
            public void onFailure(String reason) {
                ui.post(() -> onAnswer.accept(null, reason));
            }
        });
    }

    /** Sets the alert being edited (e.g. from the launching intent). */
    public void setAlertInfo(AlertInfo alertInfo) {
        m_alertInfo = alertInfo;
    }

    private void runPendingAction() {
        final Runnable action = m_pendingAction;
        m_pendingAction = null;
        if (action != null) {
            action.run();
        }
    }
}
