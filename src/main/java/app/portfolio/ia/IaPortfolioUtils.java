/*
 * Static entry points that open the portfolio section of the app, either plainly or aimed at an
 * investment model.
 */
package app.portfolio.ia;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.HashMap;
import java.util.Map;

import app.android.DialogHelper;

import ssoserver.AppSection;

import utils.Logger;

import accountdialog.ActivityLauncher;
import accountdialog.AccountDialogActions;

public abstract class IaPortfolioUtils {

	public static boolean investFlag;

	public static void openPortfolioHome(final Context context) {
		ActivityLauncher.open(context, AppSection.PORTFOLIO);
	}

	/**
	 * Acts only when DialogHelper's current activity is a FragmentActivity; otherwise it logs an
	 * error and opens nothing. The account dialog actions use that activity's support fragment
	 * manager. If the eligibility check fails, the portfolio section opens with TARGET set to
	 * "model:" plus the code, for example "model:ABC".
	 */
	public static void openInvestModel(final String modelCode) {
		final Activity activity = DialogHelper.getActivity();
		if (activity instanceof FragmentActivity) {
			final FragmentManager manager = ((FragmentActivity) activity).getSupportFragmentManager();

			new AccountDialogActions(manager) {
				@Override
				public void onEligibilityCheckFailed() {
					final Map<String, String> pageParameters = new HashMap<>();
					pageParameters.put("TARGET", "model:" + modelCode);
					final AppSection section = AppSection.PORTFOLIO.copy().withParams(pageParameters);
					ActivityLauncher.open(activity, section);
				}
			}.dispatch();
		} else {
			final String errorMsg = "IAPortfolioUtils.openInvest(...) is triggered," +
					" but topMostActivity is not a FragmentActivity" + activity;
			Logger.err(errorMsg);
		}

	}

}
