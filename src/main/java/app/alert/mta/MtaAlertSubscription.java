/*
 * What the MTA alert controller needs from its subscription: building the subscription dialog,
 * supplying current and stored alert info, showing the alert before an action runs, taking
 * selected contracts and keeping boolean option values.
 */
package app.alert.mta;

import android.app.Dialog;

import alerts.AlertInfo;

import app.contracts.select.ContractSelectedParcelable;

import fyiconfig.FyiConfig;

public interface MtaAlertSubscription {

	Dialog createDialog();

	FyiConfig getAlertPresenter();

	AlertInfo getAlertInfo();

	void showAlertThen(final boolean canBeEmpty, final Runnable action);

	AlertInfo getAlertData();

	void onContractSelected(ContractSelectedParcelable contract);

	void onAlertAccepted();

	Boolean getOptionValue(int optionId);

	void setOptionValue(final int optionId, final Boolean value);
}
