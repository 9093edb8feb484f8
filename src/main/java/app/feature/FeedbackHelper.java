/*
 * Static helpers that gate, open and log user feedback. isFeedbackAllowed requires the app
 * setting, a non-restricted mode and service support together. openFeedbackFrom picks how feedback
 * is shown, and it logs through logFeedback only when the feedback section launches.
 */
package app.feature;

import android.content.Context;

import accountdialog.ActivityLauncher;

import app.android.ServiceLocator;

import zenralio.activity.base.FeedbackActivity;
import zenralio.shared.app.AppContext;
import zenralio.shared.intro.IntroManager;

import fyiclient.FyiApiClient;

import control.AppConfig;
import control.FeatureFlags;

import functions.Function4;

import notify.LoggingMessage;

import ssoserver.AppSection;

import strings.StringUtils;

public abstract class FeedbackHelper {

	public static boolean isFeedbackAllowed() {
		return AppConfig.instance().settings().isFeedbackEnabled()
				&& !AppConfig.isRestrictedMode()
				&& ServiceLocator.instance().isFeedbackSupported();
	}

	public static String formatAction(final String category, final String action) {
		// Example: ("USER_FEEDBACK", "FEEDBACK") gives "USER_FEEDBACK: action - FEEDBACK".
		return category + ": action - " + action;
	}

	public static void scheduleRatings(final long timestamp, final FeatureIntroDescriptor featureIntroDescriptor) {
		final FyiApiClient events = AppContext.instance().fyiClient();
		if (events != null) {
			// The intro ID becomes "Mobile_Ratings_Solicitation_andr_fi".
			final String introId = FeatureIntroDescriptor.withSuffix("Mobile_Ratings_Solicitation");
			((IntroManager) events.introManager()).update(new Function4() {
				@Override
				public Object apply(final Object item) {
					FeatureIntroDescriptor.class.cast(item);
					return handle(null);
				}

				public Boolean handle(final FeatureIntroDescriptor introDescriptor) {
					throw null;
				}
			});
		}
	}

	public static void scheduleRatingsDefault(final FeatureIntroDescriptor featureIntroDescriptor) {
		// 15552000000 ms is 180 days, so this passes a time 180 days after now.
		scheduleRatings(System.currentTimeMillis() + 15552000000L, featureIntroDescriptor);
	}

	public static void logFeedback(final String action) {
		final String formatAction = formatAction("USER_FEEDBACK", action);
		AppConfig.instance().log(formatAction, LoggingMessage.Severity.INFO);
	}

	public static void openFeedback(final Context context) {
		openFeedbackFrom(context, null, null);
	}

	public static void openFeedbackFrom(final Context context, String target, final String details) {
		// The "userVoice" target opens the extended intent and skips the feature-flag check and
		// logging.
		if (StringUtils.equals(target, "userVoice")) {
			context.startActivity(ServiceLocator.getExtendedIntents().createIntent(context));
		} else {
			// A FeedbackActivity shows the form itself, and nothing is logged.
			if (context instanceof FeedbackActivity) {
				((FeedbackActivity) context).startFeedbackForm();
				return;
			}
			// target is reused as the action to log, null when nothing was opened
			if (FeatureFlags.isFeedbackDisabled())
				target = null;
			else {
				// The details are stored on the shared FEEDBACK section before it is launched.
				AppSection.FEEDBACK.setDetails(details);
				target = "FEEDBACK";
			}
			// Logging happens only when the launch reports success.
			if (target != null && ActivityLauncher.launch(context, AppSection.FEEDBACK))
				logFeedback(target);
		}
	}

}
