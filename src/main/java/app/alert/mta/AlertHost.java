/*
 * Callbacks an MTA alert screen gives its controller and presenter: the activity, a logger, the
 * subscription, view lookup and alert hooks.
 */
package app.alert.mta;

import android.app.Activity;
import android.view.View;

import alerts.AlertInfo;

import logging.Logger;

public interface AlertHost {

	Activity getActivity();

	Logger logger();

	MtaAlertSubscription subscription();

	View requireViewById(int id);

	View findViewById(int id);

	void updateFromAlertInfo(AlertInfo ai);

	void addContract();

	void alertSubmited();
}
