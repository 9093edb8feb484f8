/*
 * Drives a screen's MTA alert flow. The host supplies views, the activity and the subscription,
 * and an AlertPresenter built in the constructor shows, stores, saves and restores alert state.
 * Contract selection is started as an activity for result, and the result returns through
 * handleActivityResult into the subscription. requestAlertCheck compares the current alert with
 * the subscription's stored data. It then confirms at once, asks the subscription to show the
 * alert, or raises dialog 108. Subclasses decide what confirmation does in onAlertConfirmed.
 */
package app.alert.mta;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import alerts.AlertInfo;

import app.contracts.select.ContractSelectedParcelable;
import app.contracts2.SecurityType;
import app.resources.AndroidResources;
import app.resources.ids.StringIds;
import app.resources.ids.ViewIds;

import zenralio.shared.options.OptionsUtils;
import zenralio.shared.persistent.FeatureIntro;
import zenralio.shared.util.BaseUIUtil;
import zenralio.shared.util.ResultCodes;
import zenralio.shared.util.SelectContractIntents;

import control.AppConfig;

import utils.Logger;

import validation.ContractChecks;

import strings.StringUtils;

public  abstract class MtaAlertController {
    public final AlertHost host;
    public final MtaAlertSubscription subscription;
    public final View view;
    public final AlertPresenter alertUtil;
    public final InputMethodManager inputManager;

    /**
     * The host must hold both the focus view and the touch-root view, because requireViewById is
     * used for each of them.
     */
    public MtaAlertController(final AlertHost host, final MtaAlertSubscription subscription) {
        this.host = host;
        this.subscription = subscription;

        alertUtil = new AlertPresenter(host);

        view = host.requireViewById(ViewIds.focusView);
        inputManager = (InputMethodManager) getHostActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Any touch-down on the root hides the soft keyboard.
        host.requireViewById(ViewIds.touchRoot).setOnTouchListener((v, event) -> onTouchHideKeyboard(v, event));
    }

    /**
     * Removes dialog 108, the unsatisfied-alert dialog built by createAlertDialog, so the activity
     * creates it anew the next time it is shown.
     */
    public static void dismissDialog(final Activity activity) {
        activity.removeDialog(108);
    }

    /**
     * Opens contract selection in single-selection mode, limited to the BAG and EVENT_CONTRACT
     * security codes. The result comes back with request code SELECT_CONTRACT and is handled in
     * handleActivityResult.
     */
    public void startContractSelection() {
        final String[] securityTypes = new String[]{
                SecurityType.BAG.getCode(), SecurityType.EVENT_CONTRACT.getCode()
        };

        final Activity hostActivity = getHostActivity();
        final Intent intent = SelectContractIntents.createSelectContractIntent(hostActivity, true, securityTypes, null,
                OptionsUtils.ComboWebAppStartupMode.SINGLE_SELECTION);
        hostActivity.startActivityForResult(intent, ResultCodes.SELECT_CONTRACT);
    }

    public void showAlert() {
        alertUtil.show(subscription.getAlertInfo(), false);
    }

    /**
     * Only a futures contract counts as accepting the alert; any other security type leaves the
     * subscription untouched.
     */
    public final void checkContractChanged(ContractSelectedParcelable contractSel) {
        final SecurityType securityType = SecurityType.fromCode(contractSel.getQuoteItem().getSecType());

        if (SecurityType.FUTURES.equals(securityType)) {
            subscription.onAlertAccepted();
        }
    }

    /**
     * Both are set by requestAlertCheck. pendingAction is what the subscription runs once the
     * alert is shown, and it defaults to onAlertConfirmed when the caller passes none.
     */
    public boolean forceCheck;
    public Runnable pendingAction;

    public final Activity getHostActivity() {
        return host.getActivity();
    }

    /**
     * True when the presenter is disabled, or in alternate MTA mode with no option selected.
     * Otherwise a named contract must pass ContractChecks, and an alert without a name must report
     * itself complete.
     */
    public final boolean isAlertSatisfied(AlertInfo ai) {

        if (!alertUtil.isEnabled()) {
            return true;
        }

        final String contractName = ai.getContractName();

        if (AppConfig.instance().settings().isAlternateMtaMode() && !ai.isOptionSelected()) {
            return true;
        }

        return StringUtils.isNotEmpty(contractName) ? ContractChecks.isValidContract(contractName) : ai.isComplete();
    }

    /**
     * Returns false so the touch is not consumed and normal view handling still happens.
     */
    public final boolean onTouchHideKeyboard(final View v, final MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            inputManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
        }
        return false;
    }

    /**
     * Acts only on a successful SELECT_CONTRACT result that carries extras; cancelled results and
     * empty intents are ignored. The subscription takes the contract first, so the presenter
     * refresh and the futures check both see the new selection.
     */
    public void handleActivityResult(final int requestCode, final int resultCode, Intent data) {
        if ((requestCode == ResultCodes.SELECT_CONTRACT) && (resultCode == Activity.RESULT_OK)) {
            if (data != null) {
                ContractSelectedParcelable contractSel = (data.getExtras() != null) ? ContractSelectedParcelable.fromIntent(data) : null;
                if (contractSel != null) {
                    subscription.onContractSelected(contractSel);
                    alertUtil.refresh();
                    checkContractChanged(contractSel);
                }
            }
        }
    }

    /**
     * Returns true when the caller may proceed now, and false when an alert or the error dialog
     * has taken over. With no alert info and the first argument set, it runs onAlertConfirmed and
     * returns true. An alert that differs from getAlertData and is satisfied is shown with
     * pendingAction, returning false. A differing alert that is not satisfied opens dialog 108 and
     * returns false. An unchanged alert confirms only when the first argument is set.
     */
    public boolean requestAlertCheck(final boolean startTws, final Runnable alertConfirmed) {
        forceCheck = startTws;
        pendingAction = alertConfirmed;

        boolean alertContinued = true;

        AlertInfo ai = subscription.getAlertInfo();

        if (ai == null) {
            if (startTws) {
                onAlertConfirmed();
            }
        } else {
            // The presenter stores the alert before the comparison, whichever branch follows.
            alertUtil.store(ai, false);
            if (!ContractChecks.isSameAlert(subscription.getAlertData(), ai)) {
                if (isAlertSatisfied(ai)) {
                    if (pendingAction == null) {
                        pendingAction = new Runnable() {
                            @Override
                            public void run() {
                                onAlertConfirmed();
                            }
                        };
                    }
                    subscription.showAlertThen(false, pendingAction);
                } else {
                    getHostActivity().showDialog(108);
                }
                alertContinued = false;
            } else if (startTws) {
                onAlertConfirmed();
            }
        }

        return alertContinued;
    }

    /**
     * Runs when the alert flow lets the screen continue, either directly or later from the
     * subscription's showAlertThen.
     */
    public abstract void onAlertConfirmed();

    // 72: subscription dialog, 108: alert not satisfied
    public Dialog createAlertDialog(final int id, final Activity activity) {
        final Dialog dialog;

        // Any other id yields null.
        if (id == 72) {
            dialog = subscription.createDialog();
        } else if (id == 108) {
            // In alternate MTA mode the message switches to the alternate text; the dialog's
            // button removes the dialog again.
            final int messageId = AppConfig.instance().settings().isAlternateMtaMode() ? StringIds.mtaAltError : StringIds.mtaError;
            dialog = BaseUIUtil.createSimpleDialog(activity, AndroidResources.getString(messageId),
                    () -> dismissDialog(activity));
        } else {
            dialog = null;
        }
        return dialog;
    }

    public void resetAlert() {
        alertUtil.reset();
    }

    /**
     * Handles only the back key. It forces a check with no caller action, so onAlertConfirmed runs
     * once the alert is shown, or at once when nothing changed, unless the error dialog appears
     * instead. The key is reported as handled whatever requestAlertCheck returns.
     */
    public boolean handleBackKey(final int keyCode) {
        boolean shouldExit = (keyCode == KeyEvent.KEYCODE_BACK);
        if (shouldExit) {
            forceCheck = true;
            pendingAction = null;
            requestAlertCheck(true, null);
        }

        return shouldExit;

    }

    public void suspendAlert() {
        alertUtil.pause();
    }

    /**
     * Refocuses the focus view and records the MTA intro as shown the first time. It then displays
     * the subscription's alert before restoring presenter state from the subscription.
     */
    public void resumeAlert() {
        view.requestFocus();

        final FeatureIntro mta = FeatureIntro.MTA;
        if (!mta.isShown()) {
            mta.markShown();
        }

        showAlertInfo(subscription.getAlertInfo(), false);
        alertUtil.restoreFrom(subscription);
    }

    /**
     * Writes presenter state into the subscription and stores the current alert with the flag set.
     * If the alert has not loaded yet, only a warning is logged.
     */
    public void saveAlertState(final Bundle out) {
        alertUtil.saveTo(subscription);
        final AlertInfo ai = subscription.getAlertInfo();
        if (ai != null) {
            alertUtil.store(ai, true);
        } else {
            Logger.warning("onSaveInstanceStateGuarded MTA alert not yet loaded");
        }
    }

    public void showAlertInfo(AlertInfo alertInfo, boolean oca2Option) {
        alertUtil.show(alertInfo, oca2Option);
    }
}
