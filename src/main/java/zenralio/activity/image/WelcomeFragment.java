package zenralio.activity.image;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import zenralio.activity.base.BaseActivity;
import zenralio.activity.lorvavia.LorvaViaBaseFragment;
import zenralio.app.R;
import zenralio.shared.welcome.signup.TwsSignupBottomSheetDialogFragment;

/**
 * The welcome page: log in, learn how to open an account, or open the page menu.
 */
public class WelcomeFragment extends LorvaViaBaseFragment
{
	@Override
	public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.welcome_fragment, container, false);
		view.findViewById(R.id.welcome_login).setOnClickListener(v -> BaseStartupActivity.startLoginActivity(requireActivity(), true));
		view.findViewById(R.id.welcome_signup).setOnClickListener(v -> TwsSignupBottomSheetDialogFragment.show(requireActivity().getSupportFragmentManager()));
		// the page menu: the welcome screen's items (report a problem, contact us)
		view.findViewById(R.id.welcome_menu).setOnClickListener(v -> ((BaseActivity) requireActivity()).onPageConfigMenuClick(v));
		return view;
	}
}
