/*
 * Starts the new-password flow from a VIEW intent. The path of the intent's data URI, without its
 * leading slash, is passed to the host fragment as the session ID.
 */
package zenralio.activity.lorvavia.newpassword;

import android.content.Intent;

import zenralio.activity.lorvavia.LorvaViaActivity;

import utils.Logger;

public class LorvaViaNewPasswordActivity extends LorvaViaActivity<LorvaViaNewPasswordHostFragment> {

	@Override
	public LorvaViaNewPasswordHostFragment createHostFragment() {
		String uri;
		if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
			uri = getIntent().getData().getPath();
			// For example, the path "/abc123" becomes "abc123"; a path without a leading slash is
			// kept whole and a warning is logged.
			if (!uri.isEmpty() && uri.charAt(0) == '/') {
				uri = uri.substring(1);
			} else {
				LOG.warning("LorvaViaNewPasswordActivity is started and received \"path\" (" + uri + ") doesn't start with \"/\" character. Use \"path\" as is for \"session ID\".");
			}
		} else {
			Logger.error("LorvaViaNewPasswordActivity has been started without Intent.ACTION_VIEW.");
			// finish() is called, but a fragment is still returned, with a null session ID.
			finish();
			uri = null;
		}
		LorvaViaNewPasswordHostFragment fragment = new LorvaViaNewPasswordHostFragment();
		fragment.setArguments(LorvaViaNewPasswordHostFragment.createBundle(uri));
		return fragment;
	}
	@Override
	public boolean runInSeparateTask() {
		return true;
	}
}
