/*
 * Shows a newly issued password taken from the fragment arguments, and its Done button acts like
 * Back. The app's security seed is saved with the instance state, and on recreation it decides
 * whether the password is shown again.
 */
package zenralio.activity.lorvavia.newpassword;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import zenralio.activity.lorvavia.LorvaViaBaseFragment;
import zenralio.app.R;

import control.AppConfig;

import java.util.Arrays;

import ibkeymodel.DepositRequest;
import ibkeymodel.ChallengeState;

public class LorvaViaNewPasswordFragment extends LorvaViaBaseFragment {

	/**
	 * Arguments key for the parcelable that holds the password.
	 */
	private static final String PASSWORD = "password";
	/**
	 * Instance-state key for the security seed saved with this fragment.
	 */
	private static final String SECURITY_SEED = "LorvaViaNewPasswordFragment.securitySeed";

	public static LorvaViaNewPasswordFragment createFragment(ChallengeState password) {
		LorvaViaNewPasswordFragment fragment = new LorvaViaNewPasswordFragment();

		Bundle bundle = new Bundle();
		bundle.putParcelable(PASSWORD, password);
		fragment.setArguments(bundle);

		return fragment;
	}

	@Override
	public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.lorvavia_newpassword_fragment, container, false);

		TextView passwordTextview = (TextView) view.findViewById(R.id.passwordTextView);
		// the password is shown only while the saved security seed matches the current one
		if (savedInstanceState == null
				|| Arrays.equals(savedInstanceState.getByteArray(SECURITY_SEED), AppConfig.instance().getSecuritySeed())) {
			DepositRequest newPassword = getArguments().getParcelable(PASSWORD);
			passwordTextview.setText(newPassword.getPassword());
		}

		// Done/Cancel button
		View doneButton = view.findViewById(R.id.doneButton);
		doneButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Done goes through the activity's back handling instead of finishing directly.
				getActivity().onBackPressed();
			}

		});


		return view;
	}

	@Override
	public void onSaveInstanceGuarded(Bundle outState) {
		super.onSaveInstanceGuarded(outState);
		// The current seed is stored on every save, and onCreateViewGuarded compares it when the
		// view is created again.
		outState.putByteArray(SECURITY_SEED, AppConfig.instance().getSecuritySeed());
	}
}
