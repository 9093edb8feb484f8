/*
 * Shows the PIN and fingerprint authentication dialogs and builds the HTML message about token
 * timeout and attempt limits. Each dialog is looked up by a fixed tag, so one already present is
 * never added twice. Every new fragment gets the callback's uid in its arguments before it is
 * shown. The static helpers read limits from StoredTokenAccessController and AttemptLimits.
 */
package auth.session;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateUtils;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import app.resources.AndroidResources;
import app.resources.ids.StringIds;

import zenralio.shared.auth.token.FingerprintAuthDialogFragment;
import zenralio.shared.auth.token.PinAuthDialogFragment;
import zenralio.shared.util.BaseUIUtil;

import dialogs.BaseDialogController;
import dialogs.DialogCallback;

import throttling.Throttle;

public class AuthDialogController extends BaseDialogController {
	/**
	 * Shared throttle with a two-second interval (2 × 1000 ms = 2000 ms), registered through
	 * initThrottle.
	 */
	public static final Throttle logThrottle = new Throttle("FAM TST: ", DateUtils.SECOND_IN_MILLIS * 2);

	/**
	 * A fingerprint fragment restored by the FragmentManager has no link to this new callback, so
	 * it is re-wired with it and given a fresh uid; a restored PIN fragment is left as is.
	 */
	public AuthDialogController(FragmentManager fragmentManager, DialogCallback callback) {
		super(fragmentManager, callback);
		FingerprintAuthDialogFragment fingerprintAuthDialogFragment = (FingerprintAuthDialogFragment)fragmentManager.findFragmentByTag("fingerprint_auth_fragment");
		if (fingerprintAuthDialogFragment != null) {
			fingerprintAuthDialogFragment.setFingerprintAuthCallback(callback);
			this.attachUid(fingerprintAuthDialogFragment);
		}
	}

	@Override
	public String getTitle() {
		return AndroidResources.getString(StringIds.authDialogTitle);
	}

	/**
	 * Skips when state is already saved, since showing a DialogFragment then throws, and when a
	 * PIN dialog with this tag exists.
	 */
	@Override
	public void showPinDialog() {
		FragmentManager fragmentManager = getFragmentManager();
		if (!fragmentManager.isStateSaved()
		    && fragmentManager.findFragmentByTag("pin_auth_fragment") == null) {
			PinAuthDialogFragment pinAuthDialogFragment = new PinAuthDialogFragment();
			attachUid(pinAuthDialogFragment);
			pinAuthDialogFragment.show(fragmentManager, "pin_auth_fragment");
		}
	}

	/**
	 * showFingerprintDialog creates its fragment here, so overriding this changes which fragment
	 * is shown.
	 */
	public FingerprintAuthDialogFragment createFingerprintFragment() {
		return new FingerprintAuthDialogFragment();
	}

	/**
	 * Replaces any earlier arguments with a bundle holding only the callback's uid.
	 */
	public final void attachUid(@NonNull DialogFragment dialogFragment) {
		Bundle bundle = new Bundle();
		bundle.putLong("zenralio.uid", getCallback().callUid());
		dialogFragment.setArguments(bundle);
	}

	/**
	 * Same guards as the PIN dialog, and the callback is set so fingerprint results reach it.
	 */
	@Override
	public void showFingerprintDialog() {
		FragmentManager fragmentManager = getFragmentManager();
		FingerprintAuthDialogFragment fingerprintAuthDialogFragment = (FingerprintAuthDialogFragment)fragmentManager.findFragmentByTag("fingerprint_auth_fragment");
		if (fingerprintAuthDialogFragment == null && !fragmentManager.isStateSaved()) {
			fingerprintAuthDialogFragment = createFingerprintFragment();
			fingerprintAuthDialogFragment.setFingerprintAuthCallback(getCallback());
			attachUid(fingerprintAuthDialogFragment);
			fingerprintAuthDialogFragment.show(fragmentManager, "fingerprint_auth_fragment");
		}
	}
	/**
	 * Picks one of four templates by the extended-message and note switches, then fills in timeout
	 * minutes, the period in whole days and the attempt count; integer division turns 36 hours
	 * into 1.
	 */
	@NonNull
	public static String buildMessage() {
		String html;
		if (!BaseDialogController.useExtendedMessage()) {
			if (BaseDialogController.addsNoteToMessage()) {
				html = AndroidResources.getTaggedString(StringIds.limitsMessageWithNote, "<html><body><h3>", "</h3><p>", "<br/><br/>", "</p></body></html>");
			} else {
				html = AndroidResources.getTaggedString(StringIds.limitsMessage, "<html><body><h3>", "</h3><p>", "</p></body></html>");
			}
		} else if (BaseDialogController.addsNoteToExtendedMessage()) {
			html = AndroidResources.getTaggedString(StringIds.extendedLimitsMessageWithNote, "<html><body><h3>", "</h3><p>", "<br/><br/>", "</p></body></html>");
		} else {
			html = AndroidResources.getTaggedString(StringIds.extendedLimitsMessage, "<html><body><h3>", "</h3><p>", "</p></body></html>");
		}
		return String.format(html, StoredTokenAccessController.timeoutMinutes,
		                     AttemptLimits.periodMillis / DateUtils.DAY_IN_MILLIS,
		                     AttemptLimits.maxAttempts);
	}

	/**
	 * On dismiss, managed dialog 129 is removed from the activity so a later showDialog builds it
	 * again with the current message.
	 */
	public static Dialog createDismissDialog(final Activity activity) {
		Dialog dialog = BaseUIUtil.createMessageDialog(activity, buildMessage(), null);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				activity.removeDialog(129);
			}
		});
		return dialog;
	}

	public static void initThrottle(Application application) {
		BaseDialogController.registerThrottle(logThrottle, application);
	}
}
