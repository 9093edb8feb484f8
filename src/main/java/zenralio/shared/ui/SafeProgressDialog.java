/*
 * Wraps a progress dialog so that show and dismiss are skipped for a BaseActivity whose state
 * reports finished. In that case it logs an error with the current stack trace instead. For any
 * other kind of activity, both calls always pass straight through.
 */
package zenralio.shared.ui;

import android.app.Activity;
import android.app.ProgressDialog;

import java.util.Arrays;

import zenralio.activity.base.BaseActivity;

import utils.Logger;

public class SafeProgressDialog extends ProgressDialog {

	// =========================================================================
	// fields

	public final Activity activity;

	// =========================================================================
	// constructors

	public SafeProgressDialog(final Activity activity, final int themeResid) {
		super(activity, themeResid);
		this.activity = activity;
	}

	@Override
	public void dismiss() {
        // The instanceof check comes first, so the state lookup runs only for a BaseActivity.
        if (! (activity instanceof BaseActivity) || ! ((BaseActivity) activity).states().isFinished()) {
			super.dismiss();
		}
		else {
			// Capturing the stack trace shows which caller tried to dismiss after the activity
			// finished.
			Logger.error("Attempt to dismiss dialog with already finished activity, stack trace:" +
					Arrays.asList(Thread.currentThread().getStackTrace()));
		}
	}

	@Override
	public void show() {
        if (! (activity instanceof BaseActivity) || ! ((BaseActivity) activity).states().isFinished()) {
			super.show();
		}
		else {
			Logger.error("Attempt to show dialog with already finished activity, stack trace:" +
					Arrays.asList(Thread.currentThread().getStackTrace()));
		}
	}

}
