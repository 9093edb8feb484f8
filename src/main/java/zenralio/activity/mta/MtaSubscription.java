package zenralio.activity.mta;

import android.app.Dialog;

import java.util.HashMap;
import java.util.Map;

import alerts.AlertInfo;

import app.alert.mta.MtaAlertSubscription;
import app.contracts.select.ContractSelectedParcelable;
import app.resources.ids.StringIds2;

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
        final String message = activity.getString(StringIds2.mtaMessage)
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
        final String symbol = contract.getSymbol();
        final String exchange = contract.getExchange();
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
