/*
 * Builds the alert screen's views and hands the alert flow to an MtaAlertController. The
 * controller drives contract selection, the confirmation and incomplete-alert dialogs, saved state
 * and activity results. MtaSubscription holds the alert data and talks to the server. The
 * controller exists only from onViewCreatedGuarded on, and callbacks that use it rely on running
 * after that. Resuming fetches the user's alerts, and a confirmed submit sends the alert with its
 * price.
 */
package zenralio.activity.mta;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import alerts.AlertInfo;

import app.alert.mta.AlertHost;
import app.alert.mta.MtaAlertController;
import app.resources.ids.ViewIds;

import zenralio.activity.base.BaseFragment;
import zenralio.app.R;
import zenralio.shared.activity.base.BaseSubscription;

/**
 * The alert screen: the user chooses the contract of the alert and submits it; a changed alert is
 * confirmed before it is kept, and leaving the screen with unconfirmed changes asks first.
 */
public class MtaFragment extends BaseFragment<MtaSubscription> implements AlertHost {

    /**
     * Null until onViewCreatedGuarded; onSaveInstanceGuarded and navigateAway check for that,
     * while the other handlers use it directly.
     */
    private MtaAlertController m_controller;
    private TextView m_contract;
    private TextView m_status;
    private android.widget.EditText m_price;
    private TextView m_alerts;

    @Override
    public MtaSubscription createSubscription(BaseSubscription.SubscriptionKey subscriptionKey, Object... extraArguments) {
        return new MtaSubscription(subscriptionKey);
    }

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        // Creates the subscription before any view exists, so the controller built later from
        // getSubscription() finds it.
        getOrCreateSubscription();
    }

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.mta_fragment, container, false);
        m_contract = view.findViewById(ViewIds.focusView);
        m_status = view.findViewById(R.id.mta_status);
        m_price = view.findViewById(R.id.mta_price);
        m_alerts = view.findViewById(R.id.mta_alerts);
        view.findViewById(R.id.mta_add_contract).setOnClickListener(v -> addContract());
        // Submit asks for a check with no follow-up action; on confirmation the controller calls
        // onAlertConfirmed, which leads to alertSubmited.
        view.findViewById(R.id.mta_submit).setOnClickListener(v -> m_controller.requestAlertCheck(true, null));
        return view;
    }

    @Override
    public void onViewCreatedGuarded(View view, Bundle savedInstanceState) {
        // The subclass routes the controller's confirmation back into this fragment's submit
        // logic.
        m_controller = new MtaAlertController(this, getSubscription()) {
            @Override
            public void onAlertConfirmed() {
                alertSubmited();
            }
        };
    }

    @Override
    public void onResumeGuarded() {
        m_controller.resumeAlert();
        // A null price asks the server only for the list, which refreshes the alerts text on each
        // resume.
        getSubscription().sendAlert(null, this::showAlerts);
    }

    /** 72: the confirmation of the alert; 108: the alert is not complete (MtaAlertController). */
    @Override
    public android.app.Dialog onCreateDialog(int id, Bundle args, android.app.Activity activity) {
        return m_controller.createAlertDialog(id, activity);
    }

    /** The user's alerts on the server, one a line; or the server's refusal. */
    private void showAlerts(org.json.JSONArray alerts, String error) {
        // A null array means the request failed; the error goes to the status line and the shown
        // list is left as it was.
        if (alerts == null) {
            m_status.setText(error);
            return;
        }
        final StringBuilder lines = new StringBuilder();
        for (int i = 0; i < alerts.length(); i++) {
            final org.json.JSONObject alert = alerts.optJSONObject(i);
            // The separator goes only between rows, so two alerts give two lines with no trailing
            // newline.
            lines.append(i > 0 ? "\n" : "").append(getString(R.string.mta_alert_row, alert.optString("contract"), alert.optString("price")));
        }
        m_alerts.setText(lines);
    }

    @Override
    public void onPauseGuarded() {
        super.onPauseGuarded();
        m_controller.suspendAlert();
    }

    @Override
    public void onSaveInstanceGuarded(Bundle outState) {
        if (m_controller != null) {
            m_controller.saveAlertState(outState);
        }
    }

    @Override
    public void onActivityResultGuarded(int requestCode, int resultCode, Intent data) {
        m_controller.handleActivityResult(requestCode, resultCode, data);
    }

    /** Leaving runs r at once when the alert is unchanged; otherwise after the user confirms it. */
    public void navigateAway(Runnable r) {
        // Without a controller (view not yet created), r runs directly with no check.
        if (m_controller == null || m_controller.requestAlertCheck(false, r)) {
            r.run();
        }
    }

    @Override
    public MtaSubscription subscription() {
        return getSubscription();
    }

    @Override
    public View requireViewById(int id) {
        return requireView().findViewById(id);
    }

    @Override
    public void updateFromAlertInfo(AlertInfo ai) {
        // A null info or a null name both show the no-contract text.
        final String name = ai != null ? ai.getContractName() : null;
        m_contract.setText(name != null ? name : getString(R.string.notify_mta_no_contract));
    }

    @Override
    public void addContract() {
        m_controller.startContractSelection();
    }

    /** The confirmed alert goes to the server with its price; one without a contract or price gets the app's message. */
    @Override
    public void alertSubmited() {
        final AlertInfo ai = getSubscription().getAlertData();
        final String price = m_price.getText().toString().trim();
        // Besides a complete alert, the price must parse above zero: "12.5" passes, while "0" or
        // "-3" shows dialog 108 and nothing is sent.
        if (ai == null || !ai.isComplete() || !(zenralio.shared.util.BaseUIUtil.parseDoubleOrZero(price) > 0)) {
            requireActivity().showDialog(108);
            return;
        }
        getSubscription().sendAlert(price, (alerts, error) -> {
            showAlerts(alerts, error);
            // The saved message only follows a successful send; on failure showAlerts has already
            // put the error in the status line.
            if (alerts != null) {
                m_status.setText(R.string.notify_mta_alert_saved);
            }
        });
    }
}
