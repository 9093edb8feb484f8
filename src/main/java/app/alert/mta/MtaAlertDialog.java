/*
 * Builds the MTA prompt dialog on an activity, with a title, a message and three buttons.
 * Accepting saves the MTA confirmation in persistent settings and starts the platform launcher
 * activity. Cancelling or choosing later asks FeatureIntro to show the MTA intro later, and the
 * negative button has no action.
 */
package app.alert.mta;

import android.app.Activity;
import android.content.Intent;

import zenralio.shared.persistent.FeatureIntro;
import zenralio.shared.persistent.PersistentSettings;

import app.android.ServiceLocator;

import app.resources.AndroidResources;
import app.resources.ids.StringIds;

import dialogs.BaseAlertDialog;

public class MtaAlertDialog extends BaseAlertDialog {

	public final Runnable showIntroAction = new Runnable() {

		@Override
		public void run() {
			FeatureIntro.MTA.showLater();
		}
	};

	/**
	 * Runs for the positive button. The confirmation flag is saved, and the cache is looked up for
	 * the dialog's host activity, before the launcher activity starts.
	 */
	public final Runnable openAppAction = new Runnable() {
		@Override
		public void run() {
			PersistentSettings.INSTANCE.setMtaConfirmed(true);
			ServiceLocator.getCache(activityOf(MtaAlertDialog.this));
			getContext().startActivity(new Intent(
							getContext(), ServiceLocator.getPlatformRouter().getLauncherClass()));
		}
	};

	public MtaAlertDialog(final Activity activity) {
		super(activity, 55, false, false, AndroidResources.getString(StringIds.mtaTitle));
		setOnCancelAction(showIntroAction);
		setMessage(StringIds.mtaMessage);
		setPositiveButton(AndroidResources.getString(StringIds.mtaPositive), openAppAction);
		setNegativeButton(AndroidResources.getString(StringIds.mtaNegative), null);
		setNeutralButton(AndroidResources.getString(StringIds.mtaLater), showIntroAction);
		build();
	}


	/**
	 * Lets openAppAction reach the dialog's host activity from inside its anonymous runnable.
	 */
	public static Activity activityOf(final MtaAlertDialog dialog) {
		return dialog.hostActivity();
	}
}
