/*
 * Creates the new-password controller for the LorvaVia host and passes it the session ID. The
 * session ID travels in an arguments bundle that createBundle builds.
 */
package zenralio.activity.lorvavia.newpassword;

import ibkeystate.NewPasswordState;

import android.os.Bundle;

import zenralio.activity.lorvavia.LorvaViaHostFragment;

import ibkeycontroller.NewPasswordController;

public class LorvaViaNewPasswordHostFragment extends LorvaViaHostFragment<NewPasswordController, NewPasswordState> {

	private static final String SESSION_ID = "zenralio.activity.lorvavia.newpassword.sessionId";
	
	@Override
	public NewPasswordController createController(Bundle savedInstanceState, int nextId) {
		// requireArguments throws if no arguments were set, and the session ID it holds is null
		// when the activity started without a VIEW intent.
		return new NewPasswordController(savedInstanceState, this, nextId, requireArguments().getString(SESSION_ID));
	}

	/**
	 * Utility method, which provides bundle with input parameter.
	 * 
	 * @param sessionId authentication session ID
	 * @return prepared bundle with parameters
	 */
	public static Bundle createBundle(String sessionId) {
		Bundle bundle = new Bundle();
		bundle.putString(LorvaViaNewPasswordHostFragment.SESSION_ID, sessionId);
		return bundle;
	}
	
}
